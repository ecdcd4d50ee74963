/*
 * Feeds data messages to MessagingService under Robolectric and checks each posted notification:
 * title, text, channel chosen by topic, and a tap intent opening MainActivity with the company's
 * URL for the message. A company is stored first wherever a location is expected. Notifications
 * are found by the numeric id each message carries.
 */
package com.velvetec.android.notifications

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.velvetec.android.MainActivity
import com.velvetec.android.await
import com.velvetec.android.resetDatabase
import com.velvetec.android.storeCompany
import model.Company
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's NotificationManager shadow records posted notifications by id.
     */
    private val notifications = context.getSystemService(NotificationManager::class.java)!!
    /**
     * The text of MainActivity.EXTRA_NOTIFICATION_LOCATION, written out.
     */
    private val location = "com.velvetec.android.MainActivity.extra.notification_location"

    @Before
    fun setUp() = resetDatabase()

    /**
     * Every string pair becomes message data. The id entry is needed here: getValue throws
     * NoSuchElementException without it, and toInt throws NumberFormatException on a non-number.
     */
    private fun receive(vararg data: Pair<String, String>): Notification {
        val bundle = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        // setupService creates the service and runs its onCreate before the message is handed in.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
        val id = data.toMap().getValue("id").toInt()
        // Posting may finish on another thread, so the main looper runs until the notification
        // appears.
        await { shadowOf(notifications).getNotification(id) != null }
        return shadowOf(notifications).getNotification(id)
    }

    /**
     * The PendingIntent's shadow keeps the intents it was built from; the last is the one a tap
     * would send.
     */
    private fun tapIntent(notification: Notification) = shadowOf(notification.contentIntent).savedIntents.last()

    @Test
    fun messageIsPostedOnItsTopicChannel() {
        storeCompany(context, Company("c1", "Care", "https://care.example", null, null, null))
        // source_path care/visits/3 is expected to be joined to the company's base URL with one
        // slash.
        val notification = receive(
            "id" to "7", "topic" to "check_in_reminder", "title" to "Check in",
            "body" to "Your visit has started", "source_path" to "care/visits/3"
        )

        assertEquals("Check in", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your visit has started", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("check_in_reminder", notification.channelId)
        // The channel's name is expected to come from CheckInReminder's name resource.
        assertEquals("Check-in reminders", notifications.getNotificationChannel("check_in_reminder").name)
        val intent = tapIntent(notification)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("https://care.example/care/visits/3", intent.getStringExtra(location))
    }

    @Test
    fun unknownTopicGoesToGeneralAndOpensNotifications() {
        storeCompany(context, Company("c1", "Care", "https://care.example", null, null, null))
        // news matches no channel id, so General is expected. Without source_path, the tap is
        // expected to open the care/notifications path.
        val notification = receive("id" to "8", "topic" to "news", "title" to "Hello", "body" to "News")

        assertEquals("general", notification.channelId)
        assertEquals("https://care.example/care/notifications", tapIntent(notification).getStringExtra(location))
    }

    @Test
    fun olderNotificationKeepsItsOwnLocation() {
        storeCompany(context, Company("c1", "Care", "https://care.example", null, null, null))
        // Two ids, two pending intents: the first must keep visits/1 after the second is posted,
        // so they must stay distinct rather than one updating the other.
        val older = receive("id" to "1", "topic" to "general", "title" to "A", "body" to "a", "source_path" to "care/visits/1")
        receive("id" to "2", "topic" to "general", "title" to "B", "body" to "b", "source_path" to "care/visits/2")

        assertEquals("https://care.example/care/visits/1", tapIntent(older).getStringExtra(location))
    }

    @Test
    fun withoutCompanyTheTapHasNoLocation() {
        // No stored company, so no location extra is expected, and MainActivity then loads nothing
        // extra on the tap.
        val notification = receive("id" to "9", "topic" to "general", "title" to "Hello", "body" to "News")
        assertFalse(tapIntent(notification).hasExtra(location))
    }

    @Test
    fun messageWithoutIdThrows() {
        // Built without receive, which itself needs an id. The service is expected to throw
        // NullPointerException and post nothing.
        val service = Robolectric.setupService(MessagingService::class.java)
        val message = RemoteMessage(Bundle().apply { putString("topic", "general"); putString("title", "t"); putString("body", "b") })
        assertThrows(NullPointerException::class.java) { service.onMessageReceived(message) }
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
