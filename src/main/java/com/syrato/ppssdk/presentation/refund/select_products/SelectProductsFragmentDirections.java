/*
 * Builds the action from the refund product selection to the partial refund, carrying the order
 * and the chosen products. Its keys, "order" and "selectedProducts", are the two that
 * RefundPartialFragmentArgs requires. getArguments always puts both, so that reader's presence
 * checks pass even when a value is null.
 */
package com.syrato.ppssdk.presentation.refund.select_products;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.order.PurchaseProduct;

/**
 * Navigation from the product selection to the partial refund.
 */
public class SelectProductsFragmentDirections {
    private SelectProductsFragmentDirections() {
    }

    public static ActionSelectTicketsFragmentToRefundPartialFragment actionSelectTicketsFragmentToRefundPartialFragment(Order order, PurchaseProduct[] selectedProducts) {
        return new ActionSelectTicketsFragmentToRefundPartialFragment(order, selectedProducts);
    }

    public static class ActionSelectTicketsFragmentToRefundPartialFragment implements NavDirections {
        private final Order order;
        private final PurchaseProduct[] selectedProducts;

        private ActionSelectTicketsFragmentToRefundPartialFragment(Order order, PurchaseProduct[] selectedProducts) {
            this.order = order;
            this.selectedProducts = selectedProducts;
        }

        @Override
        public int getActionId() {
            return R.id.action_selectTicketsFragment_to_refundPartialFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putParcelable("order", order);
            // An empty selection goes through as a zero-length array and reaches the partial
            // refund as an empty PurchaseProduct[].
            __result.putParcelableArray("selectedProducts", selectedProducts);
            return __result;
        }
    }
}
