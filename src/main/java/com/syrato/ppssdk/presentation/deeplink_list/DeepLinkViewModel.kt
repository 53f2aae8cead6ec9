/*
 * Loads the products for one event id from PPSRepository and passes them, any load error and a
 * screen title to the list fragment. The event id and name are read from the Bundle once, at
 * construction. The load runs on the IO dispatcher once data has an observer. A failure posts its
 * message to the base class's mError instead of emitting data.
 */
package com.syrato.ppssdk.presentation.deeplink_list

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers

class DeepLinkViewModel(bundle: Bundle) : BaseViewModel() {

    private val _ppsRepository = PPSRepository()
    private val _items = MutableLiveData<List<Product>>()

    internal val data: LiveData<List<Product>>

    private val eventId: String
    private val eventName: String

    init {
        val args = DeepLinkListFragmentArgs.fromBundle(bundle)
        eventId = args.eventId
        // A missing title becomes an empty string, so the title reads " Tickets".
        eventName = args.title ?: ""

        data = liveData(Dispatchers.IO) {
            val result = try {
                Result.success(_ppsRepository.loadProductForEventId(eventId))
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // On failure data emits nothing, and the error observer receives the message.
            result.exceptionOrNull()?.let {
                it.printStackTrace()
                mError.postValue(it.message)
            }
            if (result.isSuccess) {
                _items.postValue(result.getOrNull())
                // Data forwards _items from here on, including the value posted just before.
                emitSource(_items)
            }
        }
    }

    /**
     * For example, the event name "Concert" gives "Concert Tickets".
     */
    internal val title: LiveData<String> = liveData {
        emit("$eventName Tickets")
    }

}
