/*
 * Exercises the DAOs on a fresh in-memory AppDatabase that allows main-thread queries, and
 * upgrades one version 1 file through AppDatabase.getInstance. Stored rows must come back equal,
 * so the converters have to rebuild settings maps and role lists exactly.
 */
package com.velvetec.android.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.velvetec.android.await
import com.velvetec.android.resetDatabase
import model.Company
import model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test gets its own empty in-memory
     * database, closed in tearDown.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() = database.close()

    @Test
    fun companyIsStoredAndReplacedByUuid() {
        val dao = database.companyDao()
        assertNull(dao.getCompany())
        // Both inserts use uuid c1, so the second is expected to replace the row rather than add
        // one. The empty logo and support strings stay distinct from the later nulls.
        dao.insertCompany(Company("c1", "Care", "https://care.example", "", "", mapOf("chat" to true)))
        val renamed = Company("c1", "Care Plus", "https://plus.example", null, null, null)
        dao.insertCompany(renamed)
        assertEquals(renamed, dao.getCompany())
    }

    @Test
    fun observedCompanyFollowsInsertAndDeleteAll() {
        val dao = database.companyDao()
        val seen = mutableListOf<Company?>()
        // observeForever needs no lifecycle owner and delivers on the main thread, so await runs
        // the looper. The first delivery is the empty table's null.
        dao.get().observeForever { seen.add(it) }
        await { seen.size == 1 }
        val company = Company("c1", "Care", "https://care.example", null, null, emptyMap())
        dao.insertCompany(company)
        // Each change to companies makes the invalidation tracker rerun the query, so seen grows
        // to null, company, then null again after deleteAll.
        await { seen.last() == company }
        dao.deleteAll()
        await { seen.size == 3 }
        assertEquals(listOf(null, company, null), seen)
    }

    @Test
    fun userIsStoredWithRoles() {
        // roles round-trip as JSON text through the list converter; the empty cookie is expected
        // back empty, not null.
        val user = User("u1", "", "t0k", "ann@example.com", "Ann Lee", null, listOf("helper", "admin"), "casual")
        database.userDao().insertUser(user)
        assertEquals(user, database.userDao().getUser())
    }

    @Test
    fun versionOneDatabaseIsUpgraded() {
        // Builds a version 1 file by hand, whose companies table has no settings column.
        val file = context.getDatabasePath("database.sqlite3").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `companies` (`uuid` TEXT NOT NULL, `name` TEXT, `base_url` TEXT, `logo_url` TEXT, `support_url` TEXT, PRIMARY KEY(`uuid`))")
            db.execSQL("CREATE TABLE `users` (`uuid` TEXT NOT NULL, `cookie` TEXT, `token` TEXT, `email` TEXT, `full_name` TEXT, `avatar_url` TEXT, `roles` TEXT, `helper_engagement_type` TEXT, PRIMARY KEY(`uuid`))")
            db.execSQL("INSERT INTO `companies` VALUES (?, ?, ?, ?, ?)", arrayOf("c1", "Care", "https://care.example", "", ""))
            // Sets SQLite's user_version, which Room reads as the file's schema version.
            db.version = 1
        }
        // Opening through getInstance upgrades the file to version 2. The row is expected to keep
        // its values and gain null settings.
        val company = AppDatabase.getInstance(context).companyDao().getCompany()
        assertEquals(Company("c1", "Care", "https://care.example", "", "", null), company)
    }
}
