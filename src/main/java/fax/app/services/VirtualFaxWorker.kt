/*
 * Runs as a WorkManager job that stores one fixed sample inbound fax in the local database and
 * then tells the user about it. If no foreground process lists this package, it posts a
 * notification; otherwise it sends a broadcast to its own package. storemessage normalizes the
 * number and timestamp, inserts only when the database check allows it, and then updates a
 * last-message record. The preference counters are written last. The job reports success even when
 * storing fails, because storemessage catches its exceptions.
 */
package fax.app.services

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fax.app.Constant
import fax.app.R
import fax.app.databases.DBAdapter
import fax.app.pdfview_new.PDFPreview

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class VirtualFaxWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    var sp: SharedPreferences? = null
    var db: DBAdapter? = null

    // Stores a sample virtual fax and notifies the user about it.
    override fun doWork(): Result {
        sp = PreferenceManager.getDefaultSharedPreferences(context)
        // The layout has no zone suffix, and storemessage depends on it by slicing characters 0–10
        // and 11 onward.
        val currentTimeDate =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
        // Arguments follow storemessage's parameters in order; is_read 0 and is_virtual "1" mark
        // the sample as unread and virtual.
        storemessage(
            "11111",
            "15555550100",
            "",
            "",
            "1",
            "50",
            currentTimeDate,
            "15555550100",
            0,
            "444",
            "fax_virtual_first",
            "1"
        )
        if (isAppIsInBackground(context)) {
            generateNotificationN(51, "11111")
        } else {
            val intent = Intent()
            intent.action = Constant.notify_adapter
            intent.putExtra("status", "Success")
            // setPackage limits delivery to this app's receivers, and the null permission means
            // receivers need no permission.
            context.sendBroadcast(intent.setPackage(context.packageName), null)
        }
        val editor = sp!!.edit()
        editor.putInt("mInstallCount", 3)
        editor.putInt("mCount", 0)
        // commit writes synchronously, so the counters are saved before the job returns success.
        editor.commit()
        return Result.success()
    }

    /**
     * Stays true unless a process with IMPORTANCE_FOREGROUND lists this package; a null process
     * list keeps it true, which selects the notification path.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        if (runningProcesses != null) {
            for (processInfo in runningProcesses) {
                if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        }
        return isInBackground
    }


    private fun storemessage(
        ib_msg_id: String,
        fax_number: String,
        remote_csid: String,
        duration: String,
        pages: String,
        size: String,
        receive_time: String,
        sender: String,
        is_read: Int,
        ib_id: String,
        file_name: String,
        is_virtual: String
    ) {
        try {
            var faxnum = fax_number
            // For example, "1 (555) 555-0100" becomes "15555550100": the first replace removes
            // runs of parentheses and hyphens, and the second removes spaces.
            faxnum = faxnum.replace("[()-]+".toRegex(), "")
            faxnum = faxnum.replace(" ".toRegex(), "")
            // Assumes the yyyy-MM-ddTHH:mm:ss layout: characters 0–9 are the date, and index 11 to
            // the end is the time, skipping the T. A shorter string throws and is caught below.
            val rece_date = receive_time.substring(0, 10)
            val rece_time = receive_time.substring(11, receive_time.length)
            val gmt_receive_time = datecasting(rece_date, rece_time)
            val date = gmt_receive_time.substring(0, 10)
            val time = gmt_receive_time.substring(11, gmt_receive_time.length)
            val adapter = DBAdapter(context)
            adapter.open()
            val c = adapter.checkaddMessages(faxnum, ib_msg_id)
            // chk keeps the first column of the last row; an empty cursor or a value of zero or
            // less leads to the insert.
            var chk = 0
            if (c.moveToFirst()) {
                do {
                    chk = c.getInt(0)
                } while (c.moveToNext())
            }
            c.close()
            if (chk <= 0) {
                // addMessages receives the rejoined date-T-time stamp, while addreceivedetail
                // receives the unconverted receive_time.
                adapter.addMessages(
                    ib_id,
                    faxnum,
                    ib_msg_id,
                    pages,
                    size,
                    date + "T" + time,
                    sender,
                    "",
                    time,
                    is_read.toString(),
                    file_name,
                    is_virtual
                )
                adapter.addreceivedetail(
                    ib_id,
                    faxnum,
                    ib_msg_id,
                    "",
                    "",
                    "",
                    "20",
                    pages,
                    size,
                    receive_time,
                    sender,
                    "",
                    "",
                    time,
                    file_name
                )
            }
            // The last-message record is written when this cursor is empty or its last row's first
            // column is zero or less, whether or not the message was just added.
            val cursor3 = adapter.checkLastMessages(faxnum, ib_msg_id)
            if (cursor3.moveToFirst()) {
                do {
                    chk = cursor3.getInt(0)
                } while (cursor3.moveToNext())
                if (chk <= 0) {
                    adapter.LastMessages(faxnum, ib_msg_id)
                }
            } else {
                adapter.LastMessages(faxnum, ib_msg_id)
            }
            cursor3.close()
            adapter.close()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (db != null) db!!.close()
        }
    }

    /**
     * Parses and formats with the pattern yyyy-MM-dd HH:mm:ss, both in the device default zone. If
     * parsing fails, only the input date is returned, and storemessage's slice at index 11 then
     * throws.
     */
    private fun datecasting(date: String, time: String): String {
        val slashDateformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        var formattedDate: String? = date
        try {
            val reportdate = slashDateformat.parse("$date $time")
            val sourceZone: TimeZone
            val destinationZone: TimeZone
            sourceZone = TimeZone.getDefault()
            destinationZone = TimeZone.getDefault()
            slashDateformat.timeZone = sourceZone
            slashDateformat.timeZone = destinationZone
            formattedDate = slashDateformat.format(reportdate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate!!
    }

    private fun generateNotificationN(notification_id: Int, messageid: String) {
        val message: String
        var soundUri: Uri? = null
        var detailIntent: Intent? = null
        var pending: PendingIntent? = null
        detailIntent = Intent(context, PDFPreview::class.java)
        detailIntent.action = "noti"
        detailIntent.putExtra("Type", "View1")
        detailIntent.putExtra("sendernumber", "15555550100")
        detailIntent.putExtra("faxnumber", "15555550100")
        detailIntent.putExtra("messageID", messageid)
        detailIntent.putExtra("firstShow", true)
        detailIntent.putExtra("received", "yes")
        // notification_id is also the PendingIntent request code; targets on Android 12 and later
        // must declare a mutability flag such as FLAG_IMMUTABLE.
        pending = PendingIntent.getActivity(
            context,
            notification_id,
            detailIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating an existing channel id again does not reset
        // the importance already in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channel_id,
                "Notification", NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channel_id).setAutoCancel(true)
                .setContentTitle(context.resources.getString(R.string.app_name))
        val bigText = NotificationCompat.BigTextStyle()
        message = ("You've received a new fax!")
        bigText.bigText(message)
        builder.setStyle(bigText)
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        builder.setSound(soundUri)
        // The first value is the delay before vibrating, then on and off alternate in 1000 ms
        // steps; on API 26 and up, channel settings govern sound and vibration.
        builder.setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
        builder.setContentText(message)
        builder.setSmallIcon(R.mipmap.icn_fax)
        builder.setColor(context.resources.getColor(R.color.colorPrimary))
        builder.setContentIntent(pending)
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(notification_id, builder.build())
    }

    companion object {
        private const val channel_id = "fax_channel_2"
    }
}
