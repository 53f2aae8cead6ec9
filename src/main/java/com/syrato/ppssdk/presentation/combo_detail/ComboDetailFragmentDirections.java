/*
 * Provides navigation from the combo detail screen to the cart screen through an action that
 * passes no arguments.
 */
package com.syrato.ppssdk.presentation.combo_detail;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

public class ComboDetailFragmentDirections {
  private ComboDetailFragmentDirections() {
  }

  public static NavDirections actionComboDetailFragmentToTicketingSdkCartFragment() {
    return new ActionOnlyNavDirections(R.id.action_comboDetailFragment_to_ticketingSdkCartFragment);
  }
}
