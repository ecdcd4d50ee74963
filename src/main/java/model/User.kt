package model

/**
 * The signed-in user, one row of the users table.
 */
data class User(
    @JvmField val uuid: String,
    @JvmField val cookie: String?,
    @JvmField val token: String?,
    @JvmField val email: String?,
    @JvmField val fullName: String?,
    @JvmField val avatarUrl: String?,
    @JvmField val roles: List<String>?,
    @JvmField val helperEngagementType: String?
)
