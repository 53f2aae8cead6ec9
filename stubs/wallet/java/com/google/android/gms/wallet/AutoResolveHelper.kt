// Stand-in for the Google Pay client library (play-services-wallet). A loaded payment opens the
// payment sheet for a result: an activity started for the request code, whose intent carries the
// payment data; the sheet hands that intent back as its result when the payer confirms. A payment
// that could not be loaded opens nothing.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task

object AutoResolveHelper {

    @JvmStatic
    fun resolveTask(task: Task<PaymentData>, activity: Activity, requestCode: Int) {
        // On failure nothing reaches onActivityResult here; the library sends RESULT_ERROR.
        task.addOnSuccessListener {
            activity.startActivityForResult(
                Intent("com.google.android.gms.wallet.ACTION_LOAD_PAYMENT_DATA").putExtra(PaymentData.EXTRA, it.toJson()),
                requestCode
            )
        }
    }
}
