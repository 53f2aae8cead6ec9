/*
 * Runs the home screen: category tabs at the top, a list for the selected category, and a separate
 * user-profile list that shows saved cards. MainScreenViewModel publishes LiveData that fills the
 * tab layout and the two adapters. A tab selection calls changeCategory, swaps the RecyclerView
 * between the main and user adapters, and shows or hides the header rows. onViewCreated wires
 * listeners, then views, then observers, and each step reads views through view!!, so none of them
 * may run before the view exists. The goingBack flag is set by the adapter click callbacks and
 * read by the tab listener.
 */
package com.syrato.ppssdk.presentation.main_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayLocationDialog
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideProgress
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.extensions.showProgress
import com.syrato.ppssdk.models.combo.ComboProduct
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.CategoryType
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.presentation.BaseFragment
import com.syrato.ppssdk.presentation.login.LoginRootFragment
import com.syrato.ppssdk.presentation.main_screen.adapter.MainScreenAdapter
import com.syrato.ppssdk.presentation.main_screen.adapter.MainScreenUserAdapter
import com.syrato.ppssdk.presentation.qr_scanner.QrScannerFragment
import com.syrato.ppssdk.presentation.save_card.SaveCardDialogFragment
import com.syrato.ppssdk.utils.KotlinScrollListener
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.views.CartButton
import com.syrato.ppssdk.views.PPSToolbar
import com.syrato.ppssdk.views.moveCartAnimation.MoveAnimationView
import com.syrato.ppssdk.views.tabLayout.KotlinOnTabListener
import com.syrato.ppssdk.views.tabLayout.MainTabLayout

import kotlin.math.max

class MainScreenFragment : BaseFragment() {

    /**
     * Written by the second KotlinOnTabListener callback and read by refreshAfterGoBack, which
     * reselects this tab while no user is logged in; 0 also stands for a null tab.
     */
    private var lastSelectedPosition: Int = 0
    private val viewModel: MainScreenViewModel by viewModels()
    // Set before navigating away so the tab reselection on return is ignored
    private var goingBack: Boolean = false

    /**
     * The first callback does nothing. The second opens LoginRootFragment on its forgot-password
     * screen with the stored username, or an empty string when there is none. The third opens the
     * save-card dialog.
     */
    private val userAdapter = MainScreenUserAdapter({}, {
        val fragment = LoginRootFragment()
        val bundle = Bundle()
        bundle.putInt(LoginRootFragment.ARG_START_SCREEN, LoginRootFragment.FORGOT_PASSWORD)
        val email = PPSSDK.userManager.getUsername()
        bundle.putString(LoginRootFragment.ARG_EMAIL, email ?: "")
        fragment.arguments = bundle
        fragment.show(this)
    }, {
        // The null check keeps to one open SaveCardDialogFragment; the result callback clears the
        // field so that a later tap can open a new one.
        if (saveCardDialog == null) {
            saveCardDialog = SaveCardDialogFragment { saved ->
                saveCardDialog = null
                if (saved) {
                    // Cards reload through refreshCC only after a successful save; a dismissed
                    // dialog leaves the list unchanged.
                    viewModel.refreshCC()
                }
            }
            saveCardDialog?.show(activity)
        }
    })

    /**
     * Holds the save-card dialog while it is showing and null otherwise; the user adapter's third
     * callback sets and clears it.
     */
    internal var saveCardDialog: SaveCardDialogFragment? = null

    /**
     * The callbacks handle item, section and order clicks. Item types other than ComboProduct or
     * DetailModel, a null sectionId and non-Order models are ignored, and every navigation sets
     * goingBack first.
     */
    private val adapter = MainScreenAdapter({ item ->
        when (item) {
            is ComboProduct -> {
                goingBack = true
                navigateTo(
                    MainScreenFragmentDirections.actionMainScreenFragmentToComboDetailFragment(item)
                )
            }
            is DetailModel -> {
                goingBack = true
                // The detail route receives the id as its argument and the whole model through
                // setItem.
                navigateTo(
                    MainScreenFragmentDirections.actionMainScreenFragmentToEventDetailFragment(
                        item.id
                    ).setItem(item)
                )
            }
        }
    }, { sectionId ->
        sectionId?.let {
            goingBack = true
            navigateTo(
                MainScreenFragmentDirections.actionMainScreenFragmentToSectionFragment(it)
            )
        }

    }, { orderModel ->
        when (orderModel) {
            is Order -> {
                goingBack = true
                navigateTo(
                    MainScreenFragmentDirections.actionMainScreenFragmentToOrderDetailsFragment(
                        null, orderModel
                    )
                )
            }
        }

    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The login check runs once per fragment creation, before any view is built.
        showLoginIfNeeded()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pps_sdk_fragment_main_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.Home())
        setupListeners()
        prepareViews(view)
        setupObserver()
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks for a new cart count; the result reaches the cart button badge through
        // the cartCount observer.
        viewModel.refreshCart()
    }

    override fun refreshAfterLogin() {
        // On the profile tab the card list is reloaded; on any other tab the main list is redrawn
        // so it can show login-dependent content. The tabs are refreshed in both cases.
        if (viewModel.selectedCategory?.type == CategoryType.USER_PROFILE) {
            viewModel.refreshCC()
        } else {
            view!!.findViewById<RecyclerView>(R.id.main_list).adapter?.notifyDataSetChanged()
        }
        view!!.findViewById<MainTabLayout>(R.id.tabs).refresh()
    }

    override fun refreshAfterGoBack() {
        super.refreshAfterGoBack()
        // When the user is still logged out after returning, the last recorded tab is selected
        // again.
        if (!PPSSDK.userManager.isLoggedIn()) {
            view!!.findViewById<MainTabLayout>(R.id.tabs)
                .selectTab(view!!.findViewById<MainTabLayout>(R.id.tabs).getTabAt(lastSelectedPosition))
        }
    }

    private fun setupObserver() {
        // The progress indicator is hidden by the data, error or userTabData observers; the
        // categories observer only stops the swipe spinner.
        showProgress()
        viewModel.categories.observe(this.viewLifecycleOwner, { categories ->
            val items = view!!.findViewById<MainTabLayout>(R.id.tabs).items
            // Tabs are rebuilt only when the emitted list differs from the current items, so a
            // repeat of the same list leaves them untouched.
            if (!items.contentEquals(categories)) {
                view!!.findViewById<MainTabLayout>(R.id.tabs)
                    .setupItems(categories, viewModel.selectedCategory)
            }
            hideSwipe()
        })
        viewModel.data.observe(this.viewLifecycleOwner, { data ->
            adapter.data = data
            hideProgress()
            hideSwipe()
        })
        viewModel.error.observe(this.viewLifecycleOwner, {
            hideProgress()
            hideSwipe()
            displayMessage(it)
        })
        viewModel.cartCount.observe(this.viewLifecycleOwner, {
            view!!.findViewById<CartButton>(R.id.cart_button).count = it
        })
        viewModel.showLoadMore.observe(this.viewLifecycleOwner, {
            adapter.showLoadMore = it
        })
        viewModel.userTabData.observe(this.viewLifecycleOwner, { data ->
            userAdapter.username = data.first
            userAdapter.cards = data.second
            hideProgress()
            hideSwipe()
        })
        PPSSDK.favoriteManager.updatedFavorites.observe(this.viewLifecycleOwner, {
            // Empty updates are skipped so the adapter is not refreshed for nothing.
            if (it.isNotEmpty()) {
                adapter.refreshFavorites(it)
            }
        })
    }

    private fun setupListeners() {
        view!!.findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            displayLocationDialog {
                view!!.findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
            }
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.main_swipe).setOnRefreshListener {
            // A pull-to-refresh reloads the current category through the no-argument
            // changeCategory; the spinner stops in whichever observer fires next.
            viewModel.changeCategory()
        }

        // Load the next page once scrolling stops with the progress row visible
        view!!.findViewById<RecyclerView>(R.id.main_list).addOnScrollListener(
            KotlinScrollListener({ recycler, state ->
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recycler.layoutManager as LinearLayoutManager
                    // findLastVisibleItemPosition returns -1 (NO_POSITION) when no row is visible,
                    // and max clamps that to 0. For example, an empty list checks position 0. The
                    // next page loads only when the last visible row uses the progress layout.
                    if (adapter.getItemViewType(max(layoutManager.findLastVisibleItemPosition(), 0)) == R.layout.pps_sdk_row_progress) {
                        viewModel.loadNextPage()
                    }
                }
            })
        )

        view!!.findViewById<MainTabLayout>(R.id.tabs)
            .addOnTabSelectedListener(KotlinOnTabListener({ tab ->
                val category = tab?.tag

                // Only one selection event is skipped, because the flag is reset here.
                if (goingBack) {
                    goingBack = false
                    return@KotlinOnTabListener
                }

                // Tabs whose tag is not a Category are ignored.
                if (category is Category) {
                    // sub_toolbar and order_title are opposites, controlled by showOrders.
                    view!!.findViewById<LinearLayout>(R.id.sub_toolbar).visibility =
                        if (!category.showOrders) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    view!!.findViewById<AppCompatTextView>(R.id.order_title).visibility =
                        if (category.showOrders) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    view!!.findViewById<FrameLayout>(R.id.user_info_header).visibility =
                        if (category.type == CategoryType.USER_PROFILE) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    // The profile tab hides both bars whatever showOrders says. swapAdapter with
                    // true discards the current views before the user adapter binds.
                    if (category.type == CategoryType.USER_PROFILE) {
                        view!!.findViewById<LinearLayout>(R.id.sub_toolbar).visibility = View.GONE
                        view!!.findViewById<AppCompatTextView>(R.id.order_title).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.main_list).swapAdapter(userAdapter, true)
                        // A logged-out user is sent to login and the category still changes. The
                        // progress indicator, data reset, title and analytics below are skipped.
                        if (!PPSSDK.userManager.isLoggedIn()) {
                            showLoginIfNeeded()
                            viewModel.changeCategory(category)
                            return@KotlinOnTabListener
                        }
                    } else {
                        // The main adapter returns only when the list holds another adapter, which
                        // happens after leaving the profile tab.
                        if (view!!.findViewById<RecyclerView>(R.id.main_list).adapter !is MainScreenAdapter) {
                            view!!.findViewById<RecyclerView>(R.id.main_list).swapAdapter(adapter, true)
                        }
                    }
                    showProgress()
                    // Clearing data first keeps the previous category's rows from showing while
                    // the new one loads.
                    adapter.data = null
                    viewModel.changeCategory(category)
                    view!!.findViewById<AppCompatTextView>(R.id.categories).text = category.name
                    Analytics.log(FirebaseEventLog.CategoryChanged(category.id))
                }
            }, {
                // The position is stored as 0 when the tab is null.
                lastSelectedPosition = it?.position ?: 0
            }))

        // When the fly-to-cart animation ends, the list is redrawn and the cart button animates to
        // the value passed to this callback.
        view!!.findViewById<MoveAnimationView>(R.id.animation_scene).doOnEndAnimation {
            adapter.notifyDataSetChanged()
            view!!.findViewById<CartButton>(R.id.cart_button).changeValueWithAnimation(it)
        }

        // The left button finishes the host activity instead of popping the fragment.
        view!!.findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = {
            activity?.finish()
        }

        view!!.findViewById<FloatingActionButton>(R.id.qr_fab).setOnClickListener {
            QrScannerFragment().show(activity)
        }
        view!!.findViewById<FloatingActionButton>(R.id.feedback_fab).setOnClickListener {
            navigateTo(MainScreenFragmentDirections.actionMainScreenFragmentToFeedbackFragment())
        }

        view!!.findViewById<AppCompatTextView>(R.id.search_button).setOnClickListener {
            navigateTo(MainScreenFragmentDirections.actionMainScreenFragmentToSearchFragment())
        }

        view!!.findViewById<AppCompatTextView>(R.id.logout_button).setOnClickListener {
            Analytics.log(FirebaseEventLog.Logout())
            // After the session is cleared, the tabs are refreshed and tab 0 is selected, which
            // moves the user off the profile tab.
            PPSSDK.userManager.clearSession()
            view!!.findViewById<MainTabLayout>(R.id.tabs).refresh()
            view!!.findViewById<MainTabLayout>(R.id.tabs)
                .selectTab(view!!.findViewById<MainTabLayout>(R.id.tabs).getTabAt(0))
        }

        view!!.findViewById<CartButton>(R.id.cart_button).setOnClickListener {
            Analytics.log(FirebaseEventLog.CartIcon())
            navigateTo(MainScreenFragmentDirections.actionMainScreenFragmentToTicketingSdkCartFragment())
        }
    }

    /**
     * The main adapter is the list's starting adapter, and the cart button is the target of the
     * add-to-cart animation.
     */
    private fun prepareViews(parent: View?) {
        parent?.setBackgroundColor(PPSSDK.brand.bgColor)
        view!!.findViewById<RecyclerView>(R.id.main_list).adapter = adapter
        view!!.findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        view!!.findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
        view!!.findViewById<MoveAnimationView>(R.id.animation_scene)
            .targetView = view!!.findViewById<CartButton>(R.id.cart_button)
        view!!.findViewById<AppCompatTextView>(R.id.search_button)?.setTextColor(PPSSDK.brand.mainColor)
        view!!.findViewById<AppCompatTextView>(R.id.categories)?.setTextColor(PPSSDK.brand.mainColor)
        // The QR button is shown only when PPSSDK.usesQrScanner is true.
        view!!.findViewById<FloatingActionButton>(R.id.qr_fab).visibility =
            if (PPSSDK.usesQrScanner) {
                View.VISIBLE
            } else {
                View.GONE
            }
        view!!.findViewById<AppCompatTextView>(R.id.logout_button)
            ?.setTextColor(PPSSDK.brand.mainColor)
    }

    private fun hideSwipe() {
        // Stops the pull-to-refresh spinner; called by every observer that ends a load.
        view!!.findViewById<SwipeRefreshLayout>(R.id.main_swipe).isRefreshing = false
    }
}
