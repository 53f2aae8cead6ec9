/*
 * Gives the one action from the product detail to the cart by wrapping its action id in the
 * library's ActionOnlyNavDirections, with no action class of its own.
 */
package com.syrato.ppssdk.presentation.product_detail;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

/**
 * Navigation from the product detail to the cart; it carries no arguments.
 */
public class ProductDetailFragmentDirections {
    private ProductDetailFragmentDirections() {
    }

    public static NavDirections actionEventDetailFragmentToTicketingSdkCartFragment() {
        return new ActionOnlyNavDirections(R.id.action_eventDetailFragment_to_ticketingSdkCartFragment);
    }
}
