/*
 * Builds one TicketDetailFragment page per purchase product that has a non-blank QR code, handing
 * each page the order and its product through the generated args bundle.
 */
package com.syrato.ppssdk.presentation.order.ticket

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.presentation.order.ticket.item.TicketDetailFragment
import com.syrato.ppssdk.presentation.order.ticket.item.TicketDetailFragmentArgs

internal class TicketDetailAdapter(
    fragment: Fragment,
    private val order: Order,
    private val products: List<PurchaseProduct> = order.purchaseProducts.filter { !it.qrCode.isNullOrBlank() }
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = products.size

    override fun createFragment(position: Int): Fragment {
        val args = TicketDetailFragmentArgs.Builder(order, products[position]).build()
        return TicketDetailFragment().apply {
            arguments = args.toBundle()
        }
    }
}
