/*
 * Shows the signed-in email and forwards taps on the forgot-password and delete buttons to
 * callbacks given at construction. bind only updates the email text.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

internal class UserViewHolderViewHolder(view: View, onForgotPassword: () -> Unit, onDeleteAccount: () -> Unit) : RecyclerView.ViewHolder(view) {
    private val forgotButton = view.findViewById<TextView>(R.id.forgot_password_btn)
    private val deleteButton: TextView = view.findViewById(R.id.delete_button)
    private val username = view.findViewById<TextView>(R.id.username)

    init {
        // Only the forgot-password link takes the brand colour; the delete button keeps its layout
        // styling.
        forgotButton.setTextColor(PPSSDK.brand.mainColor)
        deleteButton.setOnClickListener {
            onDeleteAccount()
        }
        forgotButton.setOnClickListener {
            onForgotPassword()
        }
    }

    fun bind(email: String) {
        username.text = email
    }
}
