package com.syrato.ppssdk.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> MutableLiveData<List<T>>.addItem(item: T) {
    // Copying gives observers a new list instance; setValue applies it at once, so a second call
    // reads the first one's change. Call these on the main thread.
    val updatedList = ArrayList<T>(value ?: ArrayList())
    updatedList.add(item)
    value = updatedList
}

fun <T> MutableLiveData<List<T>>.removeItem(item: T) {
    val updatedList = ArrayList<T>(value ?: ArrayList())
    updatedList.remove(item)
    value = updatedList
}

fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, object : Observer<T> {

        override fun onChanged(value: T) {
            observer(value)
            // Removes every observer this owner has on this LiveData, not just this one.
            removeObservers(owner)
        }
    })
}
