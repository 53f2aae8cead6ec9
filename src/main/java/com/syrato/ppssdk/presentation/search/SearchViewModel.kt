/*
 * Runs product searches for a text query and exposes the results, a "more pages" flag and a
 * progress flag as LiveData. Query changes are debounced through a Handler message; when that
 * message is delivered, a coroutine on the IO dispatcher calls the repository. If the query has
 * changed by the time the answer arrives, that answer is dropped. loadNextPage appends further
 * pages to the current list, gated by requestIsWorking and the next-page flag. The main thread and
 * the IO coroutines both read and write _query, page and requestIsWorking.
 */
package com.syrato.ppssdk.presentation.search

import android.os.Handler
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SearchViewModel : BaseViewModel() {

    private val _repository = PPSRepository()
    private var _query: String = ""
    private val _searchResult = MutableLiveData<List<SearchModel>>()
    /**
     * The no-argument Handler uses the Looper of the thread that constructs this view model, so
     * the debounced search is launched from there.
     */
    private val _handler = SearchHandler(Handler.Callback {
        when(it.what){
            SEARCH_REQUEST -> viewModelScope.launch (Dispatchers.IO){
                // Captured so the check below can compare it with whatever _query holds once the
                // answer returns.
                val query = _query
                Analytics.log(FirebaseEventLog.SearchAction(query))
                _progress.postValue(true)
                requestIsWorking = true
                try {
                    val result = _repository.searchProduct(query)
                    // A later query's search owns the results now; this older answer is dropped.
                    if (query != _query) return@launch
                    val hasNextPage = result.first
                    val searchResult = result.second
                    _hasNextPage.postValue(hasNextPage)
                    requestIsWorking = false
                    _progress.postValue(false)
                    _searchResult.postValue(searchResult)
                } catch (t: Throwable) {
                    requestIsWorking = false
                    _progress.postValue(false)
                    handleError(t)
                }
            }
        }
        // Returning true marks the message as handled.
        return@Callback true
    })
    /**
     * Stays true from the moment a search is scheduled, so loadNextPage is blocked during the
     * debounce wait as well.
     */
    private var requestIsWorking = false
    private val _hasNextPage = MutableLiveData(false)
    private val _progress = MutableLiveData(false)
    /**
     * The changeQuery call resets this to 1, and loadNextPage increments it before each request.
     */
    private var page = 1

    internal val searchResult: LiveData<List<SearchModel>> = _searchResult
    internal val showLoadMore: LiveData<Boolean> = _hasNextPage
    internal val progress: LiveData<Boolean> = _progress

    internal fun changeQuery(query: String) {
        // Any pending debounced search is cancelled, even when the query turns out to be
        // unchanged.
        _handler.removeMessages(SEARCH_REQUEST)
        page = 1
        if (_query == query)
            return

        if (query.isBlank()) {
            _query = query
            // A blank query clears the results, and with them the next page, without a network request.
            _hasNextPage.postValue(false)
            _searchResult.postValue(listOf())
        } else{
            _query = query
            requestIsWorking = true
            // Debounce: the search runs 500 ms after the last query change
            _handler.sendEmptyMessageDelayed(SEARCH_REQUEST, 500)
        }

    }

    internal fun loadNextPage() {
        // A second call while page 2 is loading returns here. It also returns when the flag is
        // false or unset.
        if (requestIsWorking || _hasNextPage.value != true)
            return
        page ++
        requestIsWorking = true
        viewModelScope.launch (Dispatchers.IO) {
            try {
                val result = _repository.searchProduct(_query, page)
                val hasNextPage = result.first
                val searchResult = result.second
                _hasNextPage.postValue(hasNextPage)
                requestIsWorking = false
                val allResults = ArrayList<SearchModel>()
                // Existing results come first. distinct() then removes duplicates by SearchModel
                // equality, so [A,B] plus [B,C] gives [A,B,C].
                this@SearchViewModel.searchResult.value?.let {
                    if (it.isNotEmpty()){
                        allResults.addAll(it)
                    }
                }
                if (searchResult.isNotEmpty()) allResults.addAll(searchResult)
                _searchResult.postValue(allResults.distinct())
            } catch (t: Throwable) {
                requestIsWorking = false
                // After a failure, showLoadMore stays false until a new search sets it again.
                _hasNextPage.postValue(false)
                handleError(t)
            }
        }
    }


    companion object {
        private const val SEARCH_REQUEST = 1
    }

    /**
     * Passes every message straight to the callback.
     */
    private class SearchHandler(private val callback: Handler.Callback) : Handler() {
        override fun handleMessage(msg: Message) {
            callback.handleMessage(msg)
        }
    }
}
