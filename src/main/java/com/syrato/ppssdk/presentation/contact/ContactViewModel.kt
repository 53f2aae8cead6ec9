/*
 * Supplies the contact form's prefilled email and checks the form fields, posting the message for
 * the first failing rule to mError.
 */
package com.syrato.ppssdk.presentation.contact

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.utils.view_models.BaseViewModel

internal class ContactViewModel: BaseViewModel() {

    /**
     * Emits once when first observed: the current username, or an empty string when getUsername
     * returns null.
     */
    internal val email: LiveData<String> = liveData {
        emit(PPSSDK.userManager.getUsername() ?: "")
    }

    internal fun validate(email: String, phoneNumber: String, question: String): Boolean {
        if (email.isBlank()) {
            mError.postValue("Email can't be empty")
            return false
        }

        // The checks run in order, so a blank email reports only the email message. The phone must
        // match Patterns.PHONE, so an empty phone fails here.
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            mError.postValue("Phone number is incorrect")
            return false
        }

        if (question.isBlank()) {
            mError.postValue("Question can't be empty")
            return false
        }

        return true
    }

    internal fun sendToServer(email: String, phoneNumber: String, question: String) {

    }
}
