/*
 * Declares the printing entry point, which takes a fragment, an order summary and cart products,
 * plus a callback for dismissal.
 */
package com.syrato.ppssdk.utils.printer

import androidx.fragment.app.Fragment
import com.syrato.ppssdk.models.cart.CartProductModel
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ticketingsdk.utils.printer.PrinterConnector

interface IPrinterConnector {
    fun print(fragment: Fragment, summary: OrderSummaryModel?, cartProducts: List<CartProductModel>?, dismissListener: () -> Unit)

    companion object {
        fun get(): IPrinterConnector {
            // Each call builds a new PrinterConnector; no instance is cached.
            return PrinterConnector()
        }
    }
}
