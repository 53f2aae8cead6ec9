package com.syrato.ppssdk.presentation.main_screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.CategoryType
import com.syrato.ppssdk.models.main.MainModel
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewModel class used in the main view
 *
 */
class MainScreenViewModel: BaseViewModel() {
    private val _ppsRepository = PPSRepository()
    private val _cartCount = MutableLiveData(0)
    private val _categories = MutableLiveData<Array<Category>>(arrayOf())
    private val _sections = MutableLiveData(listOf<MainModel>())
    private var currentOrderPage = 1
    private val _orderHasNextPage = MutableLiveData(false)
    private val _userTabData = MutableLiveData(Pair("", listOf<CardModel>()))

    internal var selectedCategory: Category? = null
        private set
    private var requestIsWorking = false

    /**
     * LiveData containing a list of MainModel items.
     * Fetches data from the repository on a background thread (`Dispatchers.IO`).
     * Emits the data as a source for the LiveData.
     *
     */
    internal val data: LiveData<List<MainModel>> = liveData (Dispatchers.IO) {
        runCatching {
            // Attempts to fetch the data from the repository.
            val categoryArray = _ppsRepository.loadMainCategories()
            // Sorts in place by Category's natural ordering, so the first category after sorting
            // becomes the initial selection. An empty array makes the index access throw, which is
            // routed to handleError and emits nothing.
            categoryArray.sort()
            selectedCategory = categoryArray[0]
            _categories.postValue(categoryArray)
            selectedCategory?.let {
                // Retrieves data from the repository for the selected category.
                val data = _ppsRepository.loadMainSectionForCategory(it.id.toInt())
                // Extracts Sections from the pair and converts it into a list.
                data.second.toList()
            } ?: listOf<MainModel>()
            // If an exception occurs, it's passed to handleError.
        }.onFailure {
            it.printStackTrace()
            handleError(it)
        }.onSuccess {
            // On Success post the data OnMainThread
            _sections.postValue(it)
            // Emitting _sections as a source means later posts from changeCategory and
            // loadNextPage also reach observers of data.
            emitSource(_sections)
        }
    }
    internal val categories: LiveData<Array<Category>> = _categories

    internal val cartCount: LiveData<Int> = liveData(Dispatchers.IO){
        _cartCount.postValue(PPSSDK.cartManager.getCartSize())
        // Keeps _cartCount as the source so values posted later by refreshCart reach observers.
        emitSource(_cartCount)
    }

    internal val showLoadMore: LiveData<Boolean> = _orderHasNextPage

    internal val userTabData: LiveData<Pair<String, List<CardModel>>> = _userTabData
    /**
     * Fetches the cart count from the SDK's cart manager on a background thread
     * and posts it to the cart count LiveData.
     */
    internal fun refreshCart(){
        viewModelScope.launch(Dispatchers.IO){
            _cartCount.postValue(PPSSDK.cartManager.getCartSize())
        }
    }

    /**
     * Change the selected category.
     * Launches a coroutine in the IO dispatcher (background thread) and loads the user data
     * or the main section data of the category.
     *
     * @param category Category to select; the current one is used when null
     */
    internal fun changeCategory(category: Category? = null){
        // A null argument reuses the current selection.
        val newCategory = category ?: selectedCategory
        if(newCategory != null){
            val newCategoryId = newCategory.id.toIntOrNull()
            val oldCategoryId = selectedCategory?.id ?: -1
            // Ids that do not parse as Int are ignored, and no load is started.
            if(newCategoryId!= null && oldCategoryId != newCategoryId){
                selectedCategory = newCategory
                viewModelScope.launch(Dispatchers.IO){
                    when (newCategory.type){
                        CategoryType.USER_PROFILE -> {
                            // When no user is logged in, nothing is loaded and userTabData keeps
                            // its previous value.
                            if(PPSSDK.userManager.isLoggedIn())
                                loadingUserData()
                        }
                        else -> loadingMainSection(newCategoryId, newCategory.showOrders)
                    }

                }
            }
        }
    }

    /**
     * Loads the logged in user and the user's credit cards and stores them in _userTabData.
     * On failure an empty user tab data is posted.
     *
     */
    private suspend fun loadingUserData(){
        runCatching {
            val userData = _ppsRepository.loadUserData()
            val creditCards = _ppsRepository.loadCreditCards()
            Pair(userData.username, creditCards)
        }.onSuccess {
            _userTabData.postValue(it)
        }.onFailure {
            // Any failure in either request clears the tab data, so a stale username or card list
            // is not shown.
            _userTabData.postValue(Pair("", listOf()))
        }
    }

    /**
     * Fetches main screen sections data (or the first orders page) from the repository
     * based on a selected category and posts it to the sections LiveData.
     *
     * @param categoryId The selected category for fetching data.
     * @param showOrder Whether orders are loaded instead of the category sections.
     */
    private suspend fun loadingMainSection(categoryId: Int, showOrder: Boolean){
        // A new category always starts paging from the first page. The flag stops loadNextPage
        // from starting an overlapping request while this one runs.
        currentOrderPage = 1
        requestIsWorking = true
        runCatching {
            // Attempts to fetch the data from the repository.
            val data = if(showOrder){
                _ppsRepository.loadOrders(currentOrderPage)
            } else {
                _ppsRepository.loadMainSectionForCategory(categoryId)
            }
            // Extracts Sections from the pair and converts it into a list.
            _orderHasNextPage.postValue(data.first)
            data.second.toList()
            // If an exception occurs, it's passed to handleError.
        }.onFailure {
            requestIsWorking = false
            it.printStackTrace()
            handleError(it)
        }.onSuccess {
            // On Success post the data OnMainThread
            _sections.postValue(it)
            requestIsWorking = false
        }
    }

    internal fun loadNextPage() {
        // Reads the last value applied on the main thread. The flag allows only one page request
        // at a time.
        if(_orderHasNextPage.value == true && !requestIsWorking){
            // Add one to the order page
            currentOrderPage++
            // set the request working to true
            requestIsWorking = true
            // The category the page is for; a page that arrives after a switch is dropped.
            val category = selectedCategory
            // Fetch the new data if is has a new page
            viewModelScope.launch(Dispatchers.IO) {
                runCatching {
                    // Attempts to fetch the data from the repository.
                    val data = _ppsRepository.loadOrders(currentOrderPage)
                    // Extracts orders from the pair and converts them into a list.
                    _orderHasNextPage.postValue(data.first)
                    data.second.toList()
                    // If an exception occurs, it's passed to handleError.
                }.onSuccess {
                    if (category != selectedCategory) return@onSuccess
                    val newData = arrayListOf<MainModel>()
                    // Appends to the sections already shown. If nothing is shown yet, only the new
                    // page is kept.
                    _sections.value?.let {
                        newData.addAll(it)
                    }
                    newData.addAll(it)
                    // distinct() uses equals and keeps the first occurrence in order, so items
                    // repeated across pages appear once.
                    val distinctData = newData.distinct()
                    requestIsWorking = false
                    // On Success post the data OnMainThread
                    _sections.postValue(distinctData)
                }.onFailure {
                    requestIsWorking = false
                    // The failed page is asked for again on the next load.
                    currentOrderPage--
                    handleError(it)
                }
            }
        }
    }

    internal fun refreshCC() {
        // Cards are only reloaded while the user profile tab is selected.
        if(selectedCategory?.type == CategoryType.USER_PROFILE) {
            viewModelScope.launch(Dispatchers.IO) {
                loadingUserData()
            }
        }
    }
}
