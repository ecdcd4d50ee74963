/*
 * Each entry pairs a channel id, which also matches a push message's topic value, with string
 * resources for the channel's name and description. groupId is null for every entry.
 * MessagingServiceTest expects a message to be posted on the channel whose id equals its topic.
 */
package com.velvetec.android.notifications

import au.com.fivegoodfriends.fivegoodfriends.R

/**
 * The notification channels, one for each push message topic.
 */
enum class NotificationChannelType(
    val id: String,
    val nameRes: Int,
    val descriptionRes: Int,
    val groupId: String? = null
) {
    OpportunitiesInvitation(
        "opportunities_invitation",
        R.string.channel_opportunities_invitation_name,
        R.string.channel_opportunities_invitation_description
    ),
    OpportunitiesConfirmation(
        "opportunities_confirmation",
        R.string.channel_opportunities_confirmation_name,
        R.string.channel_opportunities_confirmation_description
    ),
    ComingUpVisitReminder(
        "coming_up_visit_reminder",
        R.string.channel_coming_up_visit_reminder_name,
        R.string.channel_coming_up_visit_reminder_description
    ),
    CheckInReminder(
        "check_in_reminder",
        R.string.channel_check_in_reminder_name,
        R.string.channel_check_in_reminder_description
    ),
    CheckOutReminder(
        "check_out_reminder",
        R.string.channel_check_out_reminder_name,
        R.string.channel_check_out_reminder_description
    ),
    /**
     * General is the fallback: MessagingServiceTest expects a topic that matches no id, such as
     * news, to land here.
     */
    General("general", R.string.channel_general_name, R.string.channel_general_description)
}
