/*
 * Builds the two actions out of the refund type choice: one to the full refund and one to the
 * product selection, each carrying only the order. Both put it under "order", the key that
 * RefundFullFragmentArgs and SelectProductsFragmentArgs require, so either branch hands the same
 * order on. Each getArguments call builds a new Bundle.
 */
package com.syrato.ppssdk.presentation.refund.select_type;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.order.Order;

/**
 * Navigations from the refund type choice to the full refund or to the product selection.
 */
public class RefundSelectTypeFragmentDirections {
    private RefundSelectTypeFragmentDirections() {
    }

    public static ActionRefundSelectTypeFragmentToRefundFullFragment actionRefundSelectTypeFragmentToRefundFullFragment(Order order) {
        return new ActionRefundSelectTypeFragmentToRefundFullFragment(order);
    }

    public static ActionRefundSelectTypeFragmentToSelectTicketsFragment actionRefundSelectTypeFragmentToSelectTicketsFragment(Order order) {
        return new ActionRefundSelectTypeFragmentToSelectTicketsFragment(order);
    }

    public static class ActionRefundSelectTypeFragmentToRefundFullFragment implements NavDirections {
        private final Order order;

        private ActionRefundSelectTypeFragmentToRefundFullFragment(Order order) {
            this.order = order;
        }

        @Override
        public int getActionId() {
            return R.id.action_refundSelectTypeFragment_to_refundFullFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Order is a Parcelable type as compiled, so no cast is needed. A null order is put as
            // a null entry.
            __result.putParcelable("order", order);
            return __result;
        }
    }

    public static class ActionRefundSelectTypeFragmentToSelectTicketsFragment implements NavDirections {
        private final Order order;

        private ActionRefundSelectTypeFragmentToSelectTicketsFragment(Order order) {
            this.order = order;
        }

        @Override
        public int getActionId() {
            // Carries the same order argument as the full refund action. Only the action id
            // differs, and it chooses the product selection path.
            return R.id.action_refundSelectTypeFragment_to_selectTicketsFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putParcelable("order", order);
            return __result;
        }
    }
}
