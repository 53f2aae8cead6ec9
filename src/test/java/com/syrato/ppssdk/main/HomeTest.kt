package com.syrato.ppssdk.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.combo_detail.ComboDetailFragment
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.login.LoginRootFragment
import com.syrato.ppssdk.presentation.login.SignInFragment
import com.syrato.ppssdk.presentation.main_screen.MainScreenFragment
import com.syrato.ppssdk.presentation.main_screen.section.SectionFragment
import com.syrato.ppssdk.presentation.product_detail.ProductDetailFragment
import com.syrato.ppssdk.presentation.search.SearchFragment
import com.syrato.ppssdk.views.CartButton
import com.syrato.ppssdk.views.FavoriteButton
import com.syrato.ppssdk.views.tabLayout.MainTabLayout
import java.nio.file.Files
import java.time.Duration
import java.nio.file.Paths
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** Home (tabs, sections, cards, badge, timer, refresh), section "see all", details, favourites, search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeTest {

    @After
    fun restore() {
        System.setProperty("ppssdk.server", TestShop.server.baseUrl())
    }

    @Test
    fun homeShowsCategoryTabsSectionsCardsCartBadgeAndTimer() {
        TestShop.initialize()
        // The cart is filled through the repository before the activity exists, so the badge count
        // of 2 and the timer come from the first load.
        runBlocking { PPSRepository().updateCart("1021", 2, null) }
        val a = Robolectric.buildActivity(PPSMainActivity::class.java).setup().get()
        // A guest start shows sign-in on top of home, and it must be closed before home views are
        // shown and clickable.
        closeLogin(a)

        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        // Six tabs always exist even when one is hidden. Each tab's tag holds its Category, which
        // is where the names are read from.
        assertEquals(6, tabs.tabCount)
        // Orders (type ORDER) is hidden for a guest, Profile shows because log-in is allowed
        assertEquals(listOf("Tickets", "Shop", "Food", "Favorites", "Profile"),
            (0 until 6).map { tabs.getTabAt(it)!! }.filter { it.view.visibility == View.VISIBLE }.map { (it.tag as Category).name })
        assertTrue(TestShop.waitForText(a, "Harbor Sunset Cruise"))
        val texts = TestShop.texts(a)
        // The price-range text checks how a card formats a product with several prices.
        assertTrue(texts.containsAll(listOf("Day admission", "Tours", "Family Day Combo", "$12-$24")))
        // Sections lay out differently: one row scrolls horizontally, and another is a two-column
        // grid.
        assertEquals(LinearLayoutManager.HORIZONTAL, (sectionList(a, "Tours").layoutManager as LinearLayoutManager).orientation)
        assertEquals(2, (sectionList(a, "Day admission").layoutManager as GridLayoutManager).spanCount)

        assertTrue(TestShop.waitFor { a.findViewById<CartButton>(R.id.cart_button).count == 2 })
        // The timer reads as minutes, a colon, two-digit seconds and "left", for example 9:58
        // left.
        assertTrue(TestShop.waitFor { Regex("\\d+:\\d\\d left").matches(a.findViewById<TextView>(R.id.cart_timer).text) })
    }

    @Test
    fun seeAllOpensTheSectionAndCardsOpenProductOrComboDetailAndTabsAreNotRepeated() {
        val a = startHome()
        // click climbs from the text to the first ancestor with a click listener, then idles 300
        // ms.
        click(textView(a.findViewById(R.id.main_list), "See all")!!)
        assertTrue(TestShop.waitFor { frag<SectionFragment>(a)?.view != null })
        val section = frag<SectionFragment>(a)!!.requireView()
        assertTrue(TestShop.waitFor { textView(section, "Mesa Museum Entry") != null })
        assertEquals("Day admission", section.findViewById<TextView>(R.id.section_name).text.toString())

        click(textView(section, "Harbor Park Day Pass")!!)
        // Waiting for a variant's text makes sure the detail has loaded its data, not merely
        // attached.
        assertTrue(TestShop.waitFor { frag<ProductDetailFragment>(a)?.view?.let { textView(it, "Adult") } != null })
        // The first Back leaves the detail. The idle lets that transaction settle before the
        // second Back leaves the section.
        a.onBackPressed(); TestShop.idle()
        a.onBackPressed()
        assertTrue(TestShop.waitForText(a, "Family Day Combo"))
        // Coming back to home must not add the tabs a second time.
        assertEquals(6, a.findViewById<MainTabLayout>(R.id.tabs).tabCount)

        click(textView(a.findViewById(R.id.main_list), "Family Day Combo")!!)
        assertTrue(TestShop.waitFor { frag<ComboDetailFragment>(a)?.view?.let { textView(it, "Family Day Combo") } != null })
        a.onBackPressed()
        assertTrue(TestShop.waitForText(a, "Harbor Park Day Pass"))
        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        assertEquals(6, tabs.tabCount)
        val categories = (0 until 6).map { tabs.getTabAt(it)!!.tag as Category }.toTypedArray()
        // Passing the same categories again replaces the tabs instead of adding to them, so the
        // count stays 6.
        tabs.setupItems(categories, categories[0]) // a repeated emission replaces the tabs
        assertEquals(6, tabs.tabCount)

        // a section that cannot load ends its spinner and shows the error
        System.setProperty("ppssdk.server", "http://127.0.0.1:1")
        // The server URL now points at loopback port 1, which refuses connections here, so loading
        // the section fails.
        click(textView(a.findViewById(R.id.main_list), "See all")!!)
        // Both conditions must hold together: the error dialog is shown and the spinner has been
        // hidden.
        assertTrue(TestShop.waitFor { frag<ErrorDialog>(a) != null && a.findViewById<View>(R.id.progress_view).visibility == View.GONE })
    }

    @Test
    fun backFromADetailOpenedOnALaterTabLandsOnThatTabWithItsContent() {
        val a = startHome()
        // Index 2 is the Food tab in the seed order.
        a.findViewById<MainTabLayout>(R.id.tabs).getTabAt(2)!!.select() // Food
        assertTrue(TestShop.waitFor { textView(a.findViewById(R.id.main_list), "Fish Tacos") != null })
        click(card(a.findViewById(R.id.main_list), "Fish Tacos"))
        assertTrue(TestShop.waitFor { frag<ProductDetailFragment>(a)?.view?.let { textView(it, "Two tacos") } != null })
        a.onBackPressed()
        assertTrue(TestShop.waitFor { textView(a.findViewById(R.id.main_list), "Fish Tacos") != null })
        // Back restores the tab that was selected when the detail opened.
        assertEquals(2, a.findViewById<MainTabLayout>(R.id.tabs).selectedTabPosition)
        // After 1.5 s more of idling, the list must still show this tab's cards and not those of
        // the first tab.
        TestShop.idle(1500)
        assertTrue(textView(a.findViewById(R.id.main_list), "Fish Tacos") != null)
        assertTrue(textView(a.findViewById(R.id.main_list), "Harbor Park Day Pass") == null)
    }

    @Test
    fun heartAddsAndRemovesThroughTheServerOtherScreensFollowAndPullToRefreshReloads() {
        val a = startHome()
        val list = a.findViewById<RecyclerView>(R.id.main_list)
        heart(card(list, "Mesa Museum Entry")).performClick()
        // The server itself is asked, so this proves the favourite was stored and not only drawn.
        assertTrue(TestShop.waitFor { runBlocking { PPSRepository().loadProductDetail("102").favored } })
        assertTrue(TestShop.waitFor { starred(heart(card(list, "Mesa Museum Entry"))) })

        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        tabs.getTabAt(3)!!.select() // Favorites
        // The Favorites tab lists only favoured products: the newly starred one is present and an
        // unfavoured one is absent.
        assertTrue(TestShop.waitFor { textView(list, "Harbor Park Day Pass") == null && textView(list, "Mesa Museum Entry") != null })
        // A favourite added directly through the repository only appears after a refresh.
        runBlocking { PPSRepository().addToFavorite("201") }
        pullToRefresh(a)
        // The refresh must both bring in the new item and turn the spinner off.
        assertTrue(TestShop.waitFor { textView(list, "Harbor Park T-Shirt") != null && !a.findViewById<SwipeRefreshLayout>(R.id.main_swipe).isRefreshing })

        tabs.getTabAt(0)!!.select()
        assertTrue(TestShop.waitFor { textView(list, "Harbor Park Day Pass") != null })
        click(card(list, "Mesa Museum Entry"))
        assertTrue(TestShop.waitFor { frag<ProductDetailFragment>(a)?.view?.let { v -> findAll<FavoriteButton>(v).any { starred(it) } } == true })
        // Un-favouriting from the detail screen must reach the server and also show on the home
        // card after Back.
        findAll<FavoriteButton>(frag<ProductDetailFragment>(a)!!.requireView()).first().performClick()
        assertTrue(TestShop.waitFor { !runBlocking { PPSRepository().loadProductDetail("102").favored } })
        a.onBackPressed()
        assertTrue(TestShop.waitFor { textView(a.findViewById(R.id.main_list), "Mesa Museum Entry") != null })
        assertFalse(starred(heart(card(a.findViewById(R.id.main_list), "Mesa Museum Entry"))))
    }

    @Test
    fun searchShowsResultsPageByPageNotFoundAndClearsOnABlankQuery() {
        TestShop.server
        // TestShop.server is read just above, before the property points at the eleven-gadget
        // server, and restore returns to it.
        System.setProperty("ppssdk.server", manyProductsServer().baseUrl())
        val a = startHome()
        click(a.findViewById(R.id.search_button))
        assertTrue(TestShop.waitFor { frag<SearchFragment>(a)?.view != null })
        val view = frag<SearchFragment>(a)!!.requireView()
        val header = view.findViewById<TextView>(R.id.header)
        val results = view.findViewById<RecyclerView>(R.id.search_result)
        val notFound = view.findViewById<TextView>(R.id.not_found_text)

        // Typing alone does not search. debounce moves the paused main looper past the delay, so
        // the search runs.
        view.findViewById<AppCompatEditText>(R.id.search_bar).setText("gadget")
        debounce()
        // The first page holds 10 of the 11 gadget results.
        assertTrue(TestShop.waitFor { header.text.toString() == "Search Results(10)" })
        // Scrolling to the last row, then sending the idle scroll state, loads the next page. The
        // header then counts all 11.
        results.scrollToPosition(results.adapter!!.itemCount - 1)
        TestShop.idle(300)
        scrollStopped(results)
        assertTrue(TestShop.waitFor { header.text.toString() == "Search Results(11)" })
        assertEquals(View.GONE, notFound.visibility)

        // A query with no match shows the not-found text and empties the list.
        view.findViewById<AppCompatEditText>(R.id.search_bar).setText("no such thing")
        debounce()
        assertTrue(TestShop.waitFor { notFound.visibility == View.VISIBLE && results.adapter!!.itemCount == 0 })

        view.findViewById<AppCompatEditText>(R.id.search_bar).setText("gadget")
        debounce()
        assertTrue(TestShop.waitFor { header.text.toString() == "Search Results(10)" })
        // A query of only a space clears the results and drops the count from the header.
        view.findViewById<AppCompatEditText>(R.id.search_bar).setText(" ")
        debounce()
        assertTrue(TestShop.waitFor { header.text.toString() == "Search Results" && results.adapter!!.itemCount == 0 })
    }

    // ---- helpers

    /** The search waits 500 ms after typing (a delayed message on the paused main looper). */
    @Test
    fun badgeStaysHiddenWhileTheCartIsEmptyAndSitsAtTheButtonsLowerLeft() {
        val a = startHome()
        val button = a.findViewById<CartButton>(R.id.cart_button)
        assertEquals(0, button.count)
        // A size-change broadcast carrying 0 must not make the button draw any badge text.
        a.sendBroadcast(Intent("cart_size_change_action").putExtra("cart_size_change_intent_argument", 0))
        TestShop.idle(300)
        assertEquals(listOf<String>(), drawn(button).first)
        // Adding one unit through the cart manager changes the count. Each poll idles 500 ms so
        // delayed updates get to run.
        PPSSDK.cartManager.updateMulti(listOf(UpdateCart(1, null, "1021")))
        assertTrue(TestShop.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); button.count == 1 })
        val (texts, centers) = drawn(button)
        assertEquals(listOf("1"), texts)
        // on the content circle, 45 degrees below its left end
        val fab = button.fabBounds
        // 0.7071 is cos 45°, so x is the circle centre minus radius·cos 45°. For example, bounds
        // 56 wide centred at 28 give 28 − 28·0.7071 ≈ 8.2.
        val x = fab.centerX() - min(fab.width(), fab.height()) / 2f * 0.7071f
        // Every drawCircle call made while drawing must be centred within 1 px of that point.
        assertTrue("$centers vs $x", centers.isNotEmpty() && centers.all { abs(it - x) < 1f })
    }

    /** The texts and circle centres (x) the button draws for its badge. */
    private fun drawn(b: CartButton): Pair<List<String>, List<Float>> {
        // Draws onto a real bitmap the size of the button through a Canvas subclass that records
        // text and circle calls and then still draws them.
        val texts = mutableListOf<String>(); val centers = mutableListOf<Float>()
        b.draw(object : Canvas(Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text; super.drawText(text, x, y, paint) }
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { centers += cx; super.drawCircle(cx, cy, radius, paint) }
        })
        return texts to centers
    }

    /**
     * 600 ms is longer than the search's typing delay, so its delayed message on the paused main
     * looper runs.
     */
    private fun debounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun startHome(): PPSMainActivity {
        // TestShop.start opens a guest activity, so the sign-in on top must be dismissed before
        // the home cards can be checked.
        val a = TestShop.start()
        closeLogin(a)
        assertTrue(TestShop.waitForText(a, "Harbor Park Day Pass"))
        return a
    }

    private fun closeLogin(a: PPSMainActivity) {
        assertTrue(TestShop.waitFor { frag<SignInFragment>(a)?.view != null })
        // go_back_btn leaves sign-in without logging in, and the test then waits for the whole
        // login root to go away.
        frag<SignInFragment>(a)!!.requireView().findViewById<View>(R.id.go_back_btn).performClick()
        assertTrue(TestShop.waitFor { frag<LoginRootFragment>(a) == null })
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Takes the last added match that is still attached, because screens of the same class can
     * stack.
     */
    private inline fun <reified T : Fragment> frag(a: PPSMainActivity): T? =
        all(a.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isAdded }

    /**
     * Depth first, starting with the root itself.
     */
    private fun allViews(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: listOf())

    private inline fun <reified T : View> findAll(v: View): List<T> = allViews(v).filterIsInstance<T>()

    /**
     * Only shown views match, so text in hidden tabs or panes does not count.
     */
    private fun textView(root: View, text: String): TextView? =
        findAll<TextView>(root).firstOrNull { it.isShown && it.text.toString() == text }

    /** The list cell (a RecyclerView row) holding the text. */
    private fun card(root: View, text: String): View {
        // The text must lie inside such a row.
        var v: View = textView(root, text)!!
        // Climbs until the view's parent is a RecyclerView and the view carries a tag. Untagged
        // rows are passed over, so the climb can go past an inner list's row to reach an outer
        // tagged one.
        while ((v.parent as View) !is RecyclerView || v.tag == null) v = v.parent as View
        return v
    }

    private fun click(v: View) {
        var c = v
        // Text views often have no listener of their own, so the click goes to the nearest
        // ancestor that has one. The idle lets the click's work start.
        while (!c.hasOnClickListeners()) c = c.parent as View
        c.performClick()
        TestShop.idle(300)
    }

    /** The section row's product list, found by the section title. */
    private fun sectionList(a: PPSMainActivity, title: String): RecyclerView {
        var v: View = textView(a.findViewById(R.id.main_list), title)!!
        // Climbs from the title to the first ancestor that contains a view with id list, which is
        // the list of that section's row.
        while (v.findViewById<View>(R.id.list) == null) v = v.parent as View
        return v.findViewById(R.id.list)
    }

    private fun heart(card: View) = card.findViewById<FavoriteButton>(R.id.favorite_button)

    /**
     * Uses Robolectric's shadow to compare the resource the drawable was created from with the
     * platform's filled star.
     */
    private fun starred(b: FavoriteButton) = shadowOf(b.drawable).createdFromResId == android.R.drawable.btn_star_big_on

    private fun pullToRefresh(a: PPSMainActivity) {
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.main_swipe)
        // Sets the refreshing state a real pull would leave, then calls the private listener the
        // way a swipe would.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** What RecyclerView tells its scroll listeners when a fling ends. */
    private fun scrollStopped(rv: RecyclerView) {
        // Reads the private listener list and reports SCROLL_STATE_IDLE to each listener, which is
        // what the search list reacts to when loading its next page.
        @Suppress("UNCHECKED_CAST")
        (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(rv) as List<RecyclerView.OnScrollListener>)
            .forEach { it.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE) }
    }

    /** The seed data plus 11 "Gadget" products, so a search for them has two pages. */
    private fun manyProductsServer(): StandInServer {
        val data = JSONObject(String(Files.readAllBytes(Paths.get("../../stubs/server/data.json"))))
        val products = data.getJSONArray("products")
        // The copies are given new ids, names and variant ids, so none of them collides with the
        // seed data or with each other.
        val template = products.getJSONObject(3).toString() // 201, a stock product
        for (i in 1..11) {
            // For i from 1 to 11, this gives ids 701–711 and names Gadget 1 to Gadget 11.
            val p = JSONObject(template).put("id", "${700 + i}").put("name", "Gadget $i")
            // The first variant is edited in place, then becomes the only entry of a new variants
            // array, with ids 7001–7011.
            p.put("variants", JSONArray().put(p.getJSONArray("variants").getJSONObject(0).put("id", "${7000 + i}")))
            products.put(p)
        }
        val file = Files.createTempFile("standin-many", ".json")
        Files.write(file, data.toString().toByteArray())
        // The edited data is written to a temp file and served from there, so the shared seed file
        // stays unchanged.
        return StandInServer.start(0, file)
    }
}
