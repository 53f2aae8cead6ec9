/*
 * Builds the two actions that leave the holder form. Both use one private NavDirections class that
 * differs only in its action id, so the summary and the terminal choice get identical argument
 * bundles. SummaryFragmentArgs and SelectTerminalFragmentArgs each require all three keys this
 * class writes.
 */
package com.syrato.ppssdk.presentation.payments.staff.holderInfo

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syrato.ppssdk.R

/**
 * Navigations from the holder form to the summary or to the terminal choice. Kotlin, because the
 * caller passes named arguments; both carry the names and email as firstName, lastName, email.
 */
class HolderInfoFragmentDirections private constructor() {

    /**
     * Private, so callers only ever see NavDirections from the factories. The strings are
     * non-null, so the receiving screens never read a null name or email from here.
     */
    private class HolderAction(
        private val id: Int,
        private val fName: String,
        private val lName: String,
        private val email: String
    ) : NavDirections {
        override fun getActionId(): Int = id

        /**
         * A new bundle is built on every call, so changes a receiver makes to it never reach the
         * action.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("firstName", fName)
            putString("lastName", lName)
            putString("email", email)
        }
    }

    companion object {
        fun actionHolderInfoFragmentToSummaryFragment(fName: String, lName: String, email: String): NavDirections =
            HolderAction(R.id.action_holderInfoFragment_to_summaryFragment, fName, lName, email)

        fun actionHolderInfoFragmentToSelectTerminalFragment(fName: String, lName: String, email: String): NavDirections =
            HolderAction(R.id.action_holderInfoFragment_to_selectTerminalFragment, fName, lName, email)
    }
}
