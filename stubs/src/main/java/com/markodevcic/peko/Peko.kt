// Stand-in for the Peko permissions library (com.markodevcic.peko), which no registry serves here.
// Written from the app's call sites only: it checks the permissions already held and shows no UI.
package com.markodevcic.peko

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Peko {

    /** Granted when every permission is already held, Denied with the missing ones otherwise. */
    suspend fun requestPermissionsAsync(context: Context, vararg permissions: String): PermissionResult {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        return if (denied.isEmpty()) {
            PermissionResult.Granted(permissions.toList())
        } else {
            PermissionResult.Denied(denied)
        }
    }
}
