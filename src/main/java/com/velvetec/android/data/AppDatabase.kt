/*
 * Provides a single Room database of companies and users and, when the database file is first
 * created, seeds it from legacy login values read through KeyStoreHelper. getInstance builds the
 * database once under a lock and registers DatabaseCallback and CompanySettingsMigration. On
 * creation the callback empties both tables, rebuilds a User and a Company from the stored values,
 * inserts them only as a pair, and then removes the legacy keys in a separate coroutine. The
 * callback reaches the DAOs through INSTANCE, so seeding depends on getInstance having stored the
 * instance by the time onCreate runs.
 */
package com.velvetec.android.data

import android.content.Context
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.storage.CompanyDao
import app.storage.CompanySettingsMigration
import app.storage.KeyStoreHelper
import app.storage.UserDao
import model.Company
import model.User

abstract class AppDatabase : RoomDatabase() {
    abstract fun companyDao(): CompanyDao
    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile so that a thread reading it outside the lock sees an instance that another
         * thread has fully written.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Second check inside the lock, so a thread that waited while another built the
                // database returns that instance rather than building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "database.sqlite3"
                )
                    .allowMainThreadQueries()
                    .addCallback(DatabaseCallback(CoroutineScope(Dispatchers.IO), context))
                    .addMigrations(CompanySettingsMigration())
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }

    private class DatabaseCallback(
        private val scope: CoroutineScope,
        private val context: Context
    ) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            // Runs only when Room creates the database file, and if INSTANCE is still null at that
            // point the whole seeding step is skipped.
            INSTANCE?.let { database ->
                scope.launch {
                    val companyDao = database.companyDao()
                    val userDao = database.userDao()

                    // Both tables are emptied first, so any rows already present are gone before
                    // the legacy pair is inserted.
                    companyDao.deleteAll()
                    userDao.deleteAll()

                    // Check for legacy data in SharedPreferences
                    val keyStoreHelper = KeyStoreHelper(context)

                    // A user is rebuilt only when the skip_auth preference reads exactly "true"
                    // and a token decrypts to a non-null value, while other missing text fields
                    // fall back to defaults.
                    val oldUser = if (keyStoreHelper.readPreference("skip_auth") == "true") {
                        val userEmail = ""
                        val userPassword = ""
                        val userFullName = keyStoreHelper.readPreference("full_name") ?: ""
                        val userAvatarUrl = keyStoreHelper.readPreference("avatar_url") ?: ""
                        val userToken = keyStoreHelper.decryptValue("token")
                        val userUuid = keyStoreHelper.decryptValue("uuid") ?: ""
                        val userRolesString = keyStoreHelper.decryptValue("roles") ?: "[]"
                        val userHelperEngagementType = keyStoreHelper.decryptValue("helper_engagement_type")

                        if (userToken != null) {
                            val moshi = com.squareup.moshi.Moshi.Builder().build()
                            // Roles are stored as a JSON array, with an absent value defaulting to
                            // "[]" and a null parse result to an empty list. Malformed JSON makes
                            // fromJson throw out of the coroutine before any insert, and the
                            // unchecked cast does not verify that each element is a String.
                            val adapter = moshi.adapter(List::class.java)
                            @Suppress("UNCHECKED_CAST")
                            val userRoles = (adapter.fromJson(userRolesString) as List<String>?) ?: emptyList()
                            User(
                                userUuid, userEmail, userToken, userPassword,
                                userFullName, userAvatarUrl, userRoles,
                                userHelperEngagementType
                            )
                        } else null
                    } else null

                    // The company is built under the same skip_auth check, so without that flag
                    // neither object exists and nothing is migrated.
                    val oldCompany = if (keyStoreHelper.readPreference("skip_auth") == "true") {
                        // Generic Company Logic
                        if ("branded" == "generic") {
                            val companyUuid = keyStoreHelper.decryptValue("company_uuid") ?: ""
                            val companyName = keyStoreHelper.decryptValue("company_name") ?: ""
                            val companyLogoUrl = keyStoreHelper.decryptValue("company_logo_url") ?: ""
                            val companyAppUrl = keyStoreHelper.decryptValue("company_app_url")
                            val companySupportUrl = keyStoreHelper.decryptValue("company_support_url") ?: ""

                            if (companyAppUrl != null) {
                                Company(
                                    companyUuid, companyName, companyAppUrl,
                                    companyLogoUrl, companySupportUrl, emptyMap()
                                )
                            } else null
                        } else {
                            // Specific Company Flavor Logic
                            Company(
                                uuid = "",
                                name = "",
                                baseUrl = "https://care.example",
                                logoUrl = "",
                                supportUrl = "https://help.example",
                                settings = emptyMap()
                            )
                        }
                    } else null

                    // Migration is all-or-nothing: a user without a company, or a company without
                    // a user, is dropped rather than inserted alone.
                    if (oldUser != null && oldCompany != null) {
                        Log.i(AppDatabase::class.simpleName, "Migrating from SharedPreferences to Room Database")
                        companyDao.insertCompany(oldCompany)
                        userDao.insertUser(oldUser)

                        LoginState.setCurrentState(context, 3)
                    }

                    // The legacy keys are cleared whether or not a pair was migrated, so a later
                    // database creation finds none of them. This launch starts only after the
                    // inserts above have returned.
                    CoroutineScope(Dispatchers.IO).launch {
                        clearKeystoreOnUpgrade(keyStoreHelper)
                    }
                }
            }
        }
    }
}

/**
 * Removes the legacy login values that DatabaseCallback reads from fgf_android_preferences.
 */
private fun clearKeystoreOnUpgrade(keyStoreHelper: KeyStoreHelper) {
    // Removes each key that the callback reads, with one removePreference call per key.
    listOf(
        "skip_auth", "full_name", "avatar_url", "token", "uuid", "roles", "helper_engagement_type",
        "company_uuid", "company_name", "company_logo_url", "company_app_url", "company_support_url"
    ).forEach(keyStoreHelper::removePreference)
}
