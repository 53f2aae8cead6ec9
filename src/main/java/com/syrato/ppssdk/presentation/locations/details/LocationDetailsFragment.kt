/*
 * Shows the details screen for one location. The fragment inflates the layout and forwards each
 * lifecycle callback to the embedded MapView. It tints controls with the brand main color, wires
 * click actions, and renders every value the view model's location LiveData emits. onViewCreated
 * sets up the views, then the listeners, then the observers, and onResume asks the view model to
 * refresh, so each resume reloads the location and redraws the fields and the map pin. Click
 * handlers read the latest location when tapped, so before the first emission they pass null or do
 * nothing.
 */
package com.syrato.ppssdk.presentation.locations.details

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.extensions.openDirection
import com.syrato.ppssdk.extensions.openMail
import com.syrato.ppssdk.extensions.openPhone
import com.syrato.ppssdk.extensions.openURL
import com.syrato.ppssdk.extensions.toBitmapDescriptor
import com.syrato.ppssdk.presentation.locations.dismiss

internal class LocationDetailsFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), so the loaded location and pending errors survive
     * configuration changes.
     */
    private val viewModel: LocationDetailsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pps_sdk_fragment_location_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map view draws and calls getMapAsync back only while it follows this lifecycle
        view.findViewById<MapView>(R.id.map).onCreate(savedInstanceState)

        // This order matters only loosely: each step looks views up through requireView(), which
        // is already non-null once onCreateView has returned.
        setupView()
        setupListeners()
        setupViewModels()
    }

    override fun onResume() {
        super.onResume()
        // The view can be null here only if no view was created, so the safe call skips the map
        // instead of throwing.
        view?.findViewById<MapView>(R.id.map)?.onResume()

        // Reloading on every resume picks up a changed PPSSDK.selectedLocationId, for example
        // after returning from the location list.
        viewModel.refresh()
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.map)?.onStart()
    }

    override fun onPause() {
        // The map is paused and stopped before super, the reverse of the start and resume order.
        view?.findViewById<MapView>(R.id.map)?.onPause()
        super.onPause()
    }

    override fun onStop() {
        view?.findViewById<MapView>(R.id.map)?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The MapView belongs to the view hierarchy, so it is destroyed with the view rather than
        // with the fragment.
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.map)?.onLowMemory()
    }

    private fun setupView() {
        requireView().findViewById<AppCompatTextView>(R.id.website)?.setTextColor(
            PPSSDK.brand.mainColor
        )

        requireView().findViewById<AppCompatTextView>(R.id.mail)?.setTextColor(
            PPSSDK.brand.mainColor
        )

        requireView().findViewById<AppCompatImageView>(R.id.phoneButton)?.apply {
            val mainColor = PPSSDK.brand.mainColor

            // The pressed color keeps the RGB and lowers the alpha by 20 percent: an alpha of 255
            // gives 255 - 51 = 204, and an alpha of 128 gives 128 - 25 = 103.
            val alpha = Color.alpha(mainColor)
            val pressedOverlay = 0.2f

            // ColorStateList uses the first spec that matches, so the not-pressed entry covers
            // every state except pressed.
            val stateToColor = arrayOf(
                intArrayOf(-android.R.attr.state_pressed) to mainColor,
                intArrayOf(android.R.attr.state_pressed) to Color.argb(
                    alpha - (alpha * pressedOverlay).toInt(),
                    Color.red(mainColor),
                    Color.green(mainColor),
                    Color.blue(mainColor)
                )
            )

            ViewCompat.setBackgroundTintList(
                this,
                ColorStateList(stateToColor.map { it.first }.toTypedArray(), stateToColor.map { it.second }.toIntArray())
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.directionLabel).let {
            it.setTextColor(PPSSDK.brand.mainColor)

            // compoundDrawableTintList needs API 23, so older devices get a plain color filter
            // with no pressed variant instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Use specific API for API level 23 and above
                val mainColor = PPSSDK.brand.mainColor

                val alpha = Color.alpha(mainColor)
                val pressedOverlay = 0.2f

                val stateToColor = arrayOf(
                    intArrayOf(-android.R.attr.state_pressed) to mainColor,
                    intArrayOf(android.R.attr.state_pressed) to Color.argb(
                        alpha - (alpha * pressedOverlay).toInt(),
                        Color.red(mainColor),
                        Color.green(mainColor),
                        Color.blue(mainColor)
                    )
                )

                it.compoundDrawableTintList = ColorStateList(
                    stateToColor.map { pair -> pair.first }.toTypedArray(),
                    stateToColor.map { pair -> pair.second }.toIntArray()
                )
            } else {
                // Define the color filter for the main color
                val colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

                // Apply the color filter to each compound drawable
                for (drawable in it.compoundDrawables) {
                    // compoundDrawables always returns four slots, and the empty ones are null,
                    // hence the safe call.
                    drawable?.colorFilter = colorFilter
                }
            }
        }

        // Unlike the phone button, this button gets a single tint for all states.
        requireView().findViewById<AppCompatTextView>(R.id.changeLocationButton)?.apply {
            val mainColor: Int = PPSSDK.brand.mainColor

            ViewCompat.setBackgroundTintList(
                this, ColorStateList.valueOf(
                    mainColor
                )
            )
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button).apply {
            this.setOnClickListener {
                this@LocationDetailsFragment.dismiss(true)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.changeLocationButton).apply {
            this.setOnClickListener {
                // Opens the location list through the generated navigation action.
                this@LocationDetailsFragment.navigateTo(LocationDetailsFragmentDirections.actionLocationDetailsFragmentToLocationListFragment())
            }
        }

        requireView().findViewById<CardView>(R.id.directionButton)?.apply {
            this.setOnClickListener {
                // Directions open only when a location has loaded and has a coordinate; otherwise
                // the tap does nothing.
                viewModel.location.value?.let {
                    it.getCoordinate()?.let {
                        this@LocationDetailsFragment.openDirection(it)
                    }
                }
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.phoneButton)?.apply {
            this.setOnClickListener {
                // Before the first load, openPhone receives null; the same holds for openURL and
                // openMail below.
                this@LocationDetailsFragment.openPhone(viewModel.location.value?.phoneNumber)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.website).apply {
            this.setOnClickListener {
                this@LocationDetailsFragment.openURL(viewModel.location.value?.website)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.mail).apply {
            this.setOnClickListener {
                this@LocationDetailsFragment.openMail(viewModel.location.value?.mail)
            }
        }
    }

    private fun setupViewModels() {
        with(viewModel) {
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed
            // and does not stack up when the view is recreated.
            location.observe(viewLifecycleOwner) {
                requireView().findViewById<AppCompatTextView>(R.id.locationName).apply {
                    this.text = it.name
                }

                requireView().findViewById<AppCompatImageView>(R.id.phoneButton).apply {
                    // INVISIBLE rather than GONE keeps the button's space, so neighbouring views
                    // do not shift when there is no number.
                    this.visibility =
                        if (it.phoneNumber.isBlank()) View.INVISIBLE else View.VISIBLE
                }

                requireView().findViewById<AppCompatTextView>(R.id.address).apply {
                    this.text = it.getDisplayAddress()
                }
                requireView().findViewById<AppCompatTextView>(R.id.zipCode).apply {
                    this.text = it.zipCode
                }

                requireView().findViewById<AppCompatTextView>(R.id.city).apply {
                    this.text = it.getDisplayCityWithState()
                }

                requireView().findViewById<AppCompatTextView>(R.id.website).apply {
                    this.text = it.website
                }

                requireView().findViewById<AppCompatTextView>(R.id.mail).apply {
                    this.text = it.mail
                }

                // Runs on every emission, including each resume refresh; the map is cleared before
                // the marker is added, so only the shown location has a pin.
                it.getCoordinate()?.let { coordinate ->
                    addMapMarker(coordinate, it.name)
                }

                // Once hidden, the map is not made visible again here, even if a later emission
                // has a coordinate.
                if (it.getCoordinate() == null) {
                    requireView().findViewById<MapView>(R.id.map).visibility = View.GONE
                }
            }
            error.observe(viewLifecycleOwner) {
                // Failures reported by the view model are shown to the user as a message.
                this@LocationDetailsFragment.displayMessage(it)
            }
        }
    }

    private fun addMapMarker(position: LatLng, title: String?) {
        // The marker is built inside the async callback because the GoogleMap only exists once the
        // map is ready. mutate() gives this screen its own copy of the pin drawable, so the tint
        // does not change other users of the same resource.
        requireView().findViewById<MapView>(R.id.map).getMapAsync { map ->
            // Tint the pin drawable with the brand color
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.pps_sdk_pin, null)
                ?.mutate()
                ?.apply {
                    val colorFilter = PorterDuffColorFilter(
                        PPSSDK.brand.mainColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                    this.colorFilter = colorFilter
                }

            // If the pin drawable cannot be loaded, the marker keeps the default map icon.
            val markerOptions = MarkerOptions().position(position).title(title)
                .also { markerOptions ->
                    drawable?.let {
                        val bitmapDescriptor = it.toBitmapDescriptor()
                        markerOptions.icon(bitmapDescriptor)
                    }
                }

            // Replace any earlier marker with this one
            map.clear()
            map.addMarker(markerOptions)
        }
    }
}
