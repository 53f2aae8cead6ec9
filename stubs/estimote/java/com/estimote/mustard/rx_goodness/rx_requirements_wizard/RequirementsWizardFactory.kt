// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

object RequirementsWizardFactory {
    fun createEstimoteRequirementsWizardForAndroidThings() = RequirementsWizard()
}

/** Asks for nothing: reports the scan permission as missing unless it is already granted. */
class RequirementsWizard {
    fun fulfillRequirements(
        activity: Activity,
        onRequirementsFulfilled: () -> Unit,
        onRequirementsMissing: (List<String>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val missing = try {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
                .filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        } catch (e: Exception) {
            return onError(e)
        }
        if (missing.isEmpty()) onRequirementsFulfilled() else onRequirementsMissing(missing)
    }
}
