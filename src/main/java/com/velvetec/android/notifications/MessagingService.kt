/*
 * Turns each incoming Firebase data message into a local notification that opens MainActivity at a
 * page of the stored company's site. Required fields are read on the calling thread, while the
 * company lookup, channel setup and posting run in an IO coroutine. The topic picks a
 * NotificationChannelType, which is registered as a channel on Android 8.0 and later. The message
 * id serves both as the notification id and as the PendingIntent request code.
 */
package com.velvetec.android.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import au.com.fivegoodfriends.fivegoodfriends.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velvetec.android.MainActivity
import com.velvetec.android.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Log.i(MessagingService::class.simpleName, "Message received: ${message.data}")

        // The id, topic, title and body fields are required: a missing key fails the !! check and
        // a non-numeric id makes parseInt throw, both before any coroutine starts. The source_path
        // field is optional.
        val id = Integer.parseInt(message.data["id"]!!)
        val topic = message.data["topic"]!!
        val title = message.data["title"]!!
        val body = message.data["body"]!!
        val sourcePath = message.data["source_path"]

        // The database read runs on the IO dispatcher rather than on the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            val db = AppDatabase.getInstance(this@MessagingService)
            val company = db.companyDao().getCompany()
            // Without a stored company the URL is null, and tapping opens MainActivity with no
            // location extra. Without source_path the URL points at care/notifications.
            val locationUrl = company?.buildUrl(sourcePath ?: "care/notifications")
            // Any topic not listed here falls back to the General channel.
            val broadcastChannel = when (topic) {
                "opportunities_invitation" -> NotificationChannelType.OpportunitiesInvitation
                "opportunities_confirmation" -> NotificationChannelType.OpportunitiesConfirmation
                "coming_up_visit_reminder" -> NotificationChannelType.ComingUpVisitReminder
                "check_in_reminder" -> NotificationChannelType.CheckInReminder
                "check_out_reminder" -> NotificationChannelType.CheckOutReminder
                else -> NotificationChannelType.General
            }

            val notificationManager = NotificationManagerCompat.from(this@MessagingService)
            // Channels exist only from API 26. Re-creating a channel with an existing id on every
            // message does not reset the importance the user may have changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val systemService = this@MessagingService.getSystemService(NotificationManager::class.java)
                val channel = NotificationChannel(
                    broadcastChannel.id,
                    this@MessagingService.getString(broadcastChannel.nameRes),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = this@MessagingService.getString(broadcastChannel.descriptionRes)
                broadcastChannel.groupId?.let { channel.group = it }
                systemService?.createNotificationChannel(channel)
            }

            val notification = NotificationCompat.Builder(this@MessagingService, broadcastChannel.id).apply {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(title)
                setContentText(body)
                // Auto-cancel removes the notification once the user taps it.
                setAutoCancel(true)
                // The request code is the notification id, so FLAG_UPDATE_CURRENT rewrites only the
                // extras of a notification that this one replaces.
                setContentIntent(TaskStackBuilder.create(this@MessagingService).apply {
                    addNextIntent(
                        Intent(this@MessagingService, MainActivity::class.java).apply {
                            if (locationUrl != null) {
                                val bundle = Bundle()
                                bundle.putString(
                                    MainActivity.EXTRA_NOTIFICATION_LOCATION,
                                    locationUrl
                                )
                                putExtras(bundle)
                            }
                        }
                    )
                }.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }.build()

            // Posting with an id that is already shown replaces that notification instead of
            // adding a second one.
            notificationManager.notify(id, notification)
        }
    }

    override fun onNewToken(fcmToken: String) {
        // The refreshed token is not used.
    }
}
