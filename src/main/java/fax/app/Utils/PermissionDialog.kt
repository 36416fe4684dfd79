/*
 * Shows a non-cancelable permission explanation dialog whose Setting button opens this app's
 * system settings page and whose Cancel button just closes it. The shared flag in Constant keeps a
 * second copy from stacking on one already open, and both buttons clear it.
 */
package fax.app.Utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import fax.app.Constant
import fax.app.R

object PermissionDialog {
    fun showStorageExplainationDialog(
        strExplainationString: String,
        context: Context,
    ) {
        val builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
        builder.setMessage(strExplainationString).setCancelable(false).setPositiveButton(
            context.getString(R.string.setting)
        ) { dialog, which ->
            Constant.isPerSetDialog = false

            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // A new task is needed because the given context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            intent.setData(Uri.fromParts("package", context.packageName, null))

            context.startActivity(intent)
        }.setNegativeButton("Cancel") { dialog, id ->
            Constant.isPerSetDialog = false
            dialog.cancel()
        }

        val alert = builder.create()
        alert.setTitle("App Permission")

        alert.dismiss()
        // The flag is set just before showing and cleared only by a button, so calls while this
        // dialog is open show nothing.
        if (!Constant.isPerSetDialog) {
            Constant.isPerSetDialog = true
            alert.show()
        }
    }
}
