/*
 * Builds the action from the full refund to the refund confirmation with an order, a note, an
 * amount text and an array of products. getArguments packs them under the keys that
 * RefundConfirmationFragmentArgs requires. Renaming a key here but not there makes that screen
 * throw IllegalArgumentException.
 */
package com.syrato.ppssdk.presentation.refund.full_refund;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.order.PurchaseProduct;

/**
 * Navigation from the full refund to its confirmation.
 */
public class RefundFullFragmentDirections {
    private RefundFullFragmentDirections() {
    }

    public static ActionRefundFullFragmentToRefundConfirmationFragment actionRefundFullFragmentToRefundConfirmationFragment(Order order, String note, String amount, PurchaseProduct[] selectedProducts) {
        return new ActionRefundFullFragmentToRefundConfirmationFragment(order, note, amount, selectedProducts);
    }

    public static class ActionRefundFullFragmentToRefundConfirmationFragment implements NavDirections {
        private final Order order;
        private final String note;
        private final String amount;
        private final PurchaseProduct[] selectedProducts;

        private ActionRefundFullFragmentToRefundConfirmationFragment(Order order, String note, String amount, PurchaseProduct[] selectedProducts) {
            this.order = order;
            this.note = note;
            this.amount = amount;
            this.selectedProducts = selectedProducts;
        }

        @Override
        public int getActionId() {
            return R.id.action_refundFullFragment_to_refundConfirmationFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // No cast is needed, so Order is a Parcelable type as compiled. A null order is put as
            // a null entry.
            __result.putParcelable("order", order);
            __result.putString("note", note);
            __result.putString("amount", amount);
            // Put as a plain Parcelable array, the form the confirmation's toArray converts back
            // from. A null array goes in as null and is read back as null.
            __result.putParcelableArray("selectedProducts", selectedProducts);
            return __result;
        }
    }
}
