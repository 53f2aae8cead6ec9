/*
 * Holds the refund type screen's state: the order, emitted once from the navigation arguments, and
 * the selected refund type, which starts as FULL.
 */
package com.syrato.ppssdk.presentation.refund.select_type

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.utils.view_models.BaseViewModel

class RefundTypeViewModel(bundle : Bundle) : BaseViewModel() {
    internal val order : LiveData<Order> = liveData {
        val args = RefundSelectTypeFragmentArgs.fromBundle(bundle)
        emit(args.order)
    }

    private val _selectedType = MutableLiveData<RefundType>(RefundType.FULL)

    internal val type : LiveData<RefundType> = _selectedType

    internal fun changeType(type : RefundType) {
        // Choosing the current type again posts nothing. postValue applies the new value later on
        // the main thread.
        if (_selectedType.value != type) {
            _selectedType.postValue(type)
        }
    }
}
