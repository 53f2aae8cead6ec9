/*
 * Holds the scan status and sends each accepted code to PPSRepository on an IO coroutine,
 * reporting the outcome through qrStatus.
 */
package com.syrato.ppssdk.presentation.qr_scanner

import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.QR_INIT
import com.syrato.ppssdk.utils.QR_READ
import com.syrato.ppssdk.utils.QR_WS_FAIL
import com.syrato.ppssdk.utils.QR_WS_SUCCESS
import com.syrato.ppssdk.utils.QrStatusType
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QrScannerViewModel : BaseViewModel() {

    // Status codes: 0 idle, 1 scanning, 3 success, 4 failure
    @QrStatusType private var _qrStatus = QR_INIT
        set(value) {
            field = value
            // Uses postValue because the status also changes from the IO coroutine.
            qrStatus.postValue(value)
        }
    private val _repository = PPSRepository()

    internal var qrCode: String? = null
        set(value) {
            // While the status is QR_READ a request is running, so every incoming code is dropped
            // and the field keeps its old value.
            if (_qrStatus == QR_WS_FAIL || _qrStatus == QR_WS_SUCCESS || _qrStatus == QR_INIT) {
                // A null code resets the status to QR_INIT, so the call below with an empty string
                // sends nothing.
                _qrStatus = if (value == null) QR_INIT else QR_READ
                field = value
                sendQrCodeToWS(value ?: "")
            }
        }
    internal var qrStatus: MutableLiveData<Int> = MutableLiveData(_qrStatus)

    private fun sendQrCodeToWS(code: String) {
        if (_qrStatus == QR_READ)
            CoroutineScope(Dispatchers.IO).launch {
                // runCatching turns a repository exception into QR_WS_FAIL plus handleError, and a
                // normal return sets QR_WS_SUCCESS.
                runCatching { _repository.scanQrCode(code) }
                    .onSuccess { _qrStatus = QR_WS_SUCCESS }
                    .onFailure {
                        _qrStatus = QR_WS_FAIL
                        handleError(it)
                    }
            }
    }
}
