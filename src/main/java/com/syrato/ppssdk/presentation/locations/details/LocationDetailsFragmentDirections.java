/*
 * Gives the single argument-free action from location details back to the location list.
 * ActionOnlyNavDirections pairs the action id with an empty argument bundle, so the list screen
 * receives nothing from here.
 */
package com.syrato.ppssdk.presentation.locations.details;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

/**
 * Navigation from the location details to the location list; it carries no arguments.
 */
public class LocationDetailsFragmentDirections {
    private LocationDetailsFragmentDirections() {
    }

    public static NavDirections actionLocationDetailsFragmentToLocationListFragment() {
        return new ActionOnlyNavDirections(R.id.action_locationDetailsFragment_to_locationListFragment);
    }
}
