package fax.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown when this device was signed out from the account (unlinked elsewhere or by the server):
 * it tells the user, and OK starts Home afresh as a guest.
 */
class Logout_activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared before the dialog shows, so Home sees a guest even if the dialog is never
        // confirmed.
        Home.IsLoggedin = false
        val dialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.log_out))
            .setMessage(resources.getString(R.string.unlink_sucess))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.ok)) { d, _ -> d.dismiss() }
            .create()
        // The dialog can't be cancelled, so OK is the only way to dismiss it, and every dismissal
        // starts Home.
        dialog.setOnDismissListener {
            val intent = Intent(this, Home::class.java)
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back can't return to
            // signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        dialog.show()
    }
}
