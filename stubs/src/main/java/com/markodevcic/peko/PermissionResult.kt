// Stand-in for the Peko permissions library (com.markodevcic.peko), which no registry serves here.
// Written from the app's call sites only.
package com.markodevcic.peko

sealed class PermissionResult {

    class Granted(val grantedPermissions: Collection<String>) : PermissionResult()

    class Denied(val deniedPermissions: Collection<String>) : PermissionResult()
}
