/*
 * Extends TicketModel with a flag telling whether a date is required.
 */
package com.syrato.ppssdk.models.combo

import com.syrato.ppssdk.models.tickets.TicketModel

interface ComboTicketModel : TicketModel {
    val requireDate: Boolean
}
