package com.syrato.ppssdk.presentation.qr_scanner

import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.QrStatusType
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QrScannerViewModel : BaseViewModel() {

    // Status codes: 0 idle, 1 scanning, 3 success, 4 failure
    @QrStatusType private var _qRStatus = 0
        set(value) {
            field = value
            qrStatus.postValue(value)
        }
    private val _repository = PPSRepository()

    internal var qrCode: String? = null
        set(value) {
            if (_qRStatus == 4 || _qRStatus == 3 || _qRStatus == 0) {
                _qRStatus = if (value == null) 0 else 1
                field = value
                sendQrCodeToWS(value ?: "")
            }
        }
    internal var qrStatus: MutableLiveData<Int> = MutableLiveData(_qRStatus)

    private fun sendQrCodeToWS(code: String) {
        if (_qRStatus == 1)
            CoroutineScope(Dispatchers.IO).launch {
                runCatching { _repository.scanQrCode(code) }
                    .onSuccess { _qRStatus = 3 }
                    .onFailure {
                        _qRStatus = 4
                        handleError(it)
                    }
            }
    }
}
