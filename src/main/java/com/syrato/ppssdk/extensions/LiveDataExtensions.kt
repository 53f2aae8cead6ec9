package com.syrato.ppssdk.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> MutableLiveData<List<T>>.addItem(item: T) {
    // Copying gives observers a new list instance; postValue allows calls from any thread.
    val updatedList = ArrayList<T>(value ?: ArrayList())
    updatedList.add(item)
    postValue(updatedList)
}

fun <T> MutableLiveData<List<T>>.removeItem(item: T) {
    val updatedList = ArrayList<T>(value ?: ArrayList())
    updatedList.remove(item)
    postValue(updatedList)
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
