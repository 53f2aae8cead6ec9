package com.syrato.ppssdk.utils.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class FavoriteManager : CoroutineScope {

    private var job: Job? = null

    private val _repository = PPSRepository()
    private val _requestQueue = mutableListOf<Product>()
    private val _updatedFavorites = MutableLiveData<List<Product>>()

    val updatedFavorites : LiveData<List<Product>>
        get() = _updatedFavorites

    internal fun handleFavoriteItem(product: Product?) {
        product ?: return
        synchronized(_requestQueue) { _requestQueue.add(product) }
        // Debounce: restart the wait on every new item, then send the whole queue
        job?.cancel()
        job = launch {
            delay(500L)
            sendRequest()
        }
    }

    private fun sendRequest() {
        launch {
            // Snapshot and clear in one step, so a later send, even one that starts while these
            // requests still run, gets only the products queued after it.
            val products = synchronized(_requestQueue) {
                _requestQueue.toMutableList().also { _requestQueue.clear() }
            }
            if (products.isEmpty())
                return@launch

            products.forEach { product ->
                runCatching {
                    // favored is the state before the request: unfavored products are added,
                    // favored ones removed.
                    if (!product.favored) {
                        Analytics.log(FirebaseEventLog.Favorite(product.id, product.name, true))
                        _repository.addToFavorite(product.id)
                    } else {
                        Analytics.log(FirebaseEventLog.Favorite(product.id, product.name, false))
                        _repository.removeFromFavorite(product.id)
                    }
                }.onSuccess {
                    // Flipped only on success; a failed product keeps its state but is still
                    // posted, and it has already left the queue.
                    product.favored = !product.favored
                }
            }
            _updatedFavorites.postValue(products)

        }
    }

    companion object {
        const val FAVORITE_ADAPTER_PAYLOAD = "refresh_favorite"
    }

    /**
     * Each access builds a new SupervisorJob, so launched coroutines share no parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO
}
