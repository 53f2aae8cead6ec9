/*
 * Implements IPrinterConnector with a print that does nothing: the fragment, summary and cart
 * products go unused, and dismissListener is never invoked.
 */
package com.syrato.ticketingsdk.utils.printer

import androidx.fragment.app.Fragment
import com.syrato.ppssdk.models.cart.CartProductModel
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ppssdk.utils.printer.IPrinterConnector

class PrinterConnector : IPrinterConnector {
    override fun print(
        fragment: Fragment,
        summary: OrderSummaryModel?,
        cartProducts: List<CartProductModel>?,
        dismissListener: () -> Unit
    ) {

    }
}
