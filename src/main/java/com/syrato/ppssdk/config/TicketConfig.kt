package com.syrato.ppssdk.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.models.cards.CardModel

/**
 * Google Pay. Paying needs Google Play services and the Google Pay client library
 * (play-services-wallet), and that library is not part of this build: Google Pay is never ready,
 * so its row and button stay hidden, no payment sheet opens and completion stays null.
 */
class TicketConfig(context: Context) {

    private val _completion = MutableLiveData<CardModel?>()

    /**
     * The card of a finished Google Pay payment, or null.
     */
    val completion: LiveData<CardModel?> = _completion

    suspend fun isReadyToPay(): Boolean = false

    fun payWithGoogle(activity: Activity, amount: String) {}

    /**
     * No Google Pay request is ever started, so no result is taken: always false.
     */
    fun handleResponse(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * Called from background threads, so the value is posted.
     */
    fun clearOldPayment() {
        _completion.postValue(null)
    }
}
