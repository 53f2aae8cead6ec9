/*
 * Loads the saved cards once when cardList is first observed, puts a Google Pay entry first when
 * showGoogleButton already holds true, and tracks one selected card. selectCard moves the selected
 * flag between the instances held in that list.
 */
package com.syrato.ppssdk.presentation.payments.card_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel

internal class CardListViewModel: BaseViewModel() {

    private val _repository = PPSRepository()
    private val _cardsData: MutableLiveData<List<CardModel>> = MutableLiveData()


    internal var lastSelectedCard: CardModel? = null

    internal val cardList: LiveData<List<CardModel>> = liveData {
        // On any failure the error goes to handleError and nothing is emitted, so observers never
        // receive a list.
        val cards = try {
            ArrayList(_repository.loadCreditCards()).apply {
                if (showGoogleButton.value == true) add(0, GooglePayCard(""))
            }
        }
        catch (e: Throwable) { handleError(e); return@liveData }

        // The first entry starts selected, which is the Google Pay entry when it was added; an
        // empty list leaves lastSelectedCard null.
        cards.getOrNull(0)?.selected = true
        lastSelectedCard = cards.getOrNull(0)
        emitSource(_cardsData)
        _cardsData.postValue(cards)
    }

    /**
     * Clears the old card's flag before setting the new one, so at most one card reads as
     * selected.
     */
    internal fun selectCard(card: CardModel) {
        if (lastSelectedCard != card) {
            lastSelectedCard?.selected = false
            lastSelectedCard = card
            card.selected = true
        }
    }

    internal val showGoogleButton = liveData {
        emit(PPSSDK.ticketConfig.isReadyToPay())
    }
}
