/*
 * Helpers shared by the Robolectric tests: dropping AppDatabase's cached instance, writing a
 * company into the app's database file, and running the main looper until a condition holds.
 */
package com.velvetec.android

import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.velvetec.android.data.AppDatabase
import model.Company
import org.robolectric.Shadows.shadowOf

/** Forgets the database that AppDatabase.getInstance kept for an earlier test's application. */
fun resetDatabase() {
    // Sets the private static INSTANCE field to null by reflection; renaming that field breaks
    // every test that calls this.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Stores company in the app's database file, made without AppDatabase's first-start callback. */
fun storeCompany(context: Context, company: Company) {
    // Same file name as the app's database, so the app later opens this row. close() releases the
    // file before the activity opens it.
    val database = Room.databaseBuilder(context, AppDatabase::class.java, "database.sqlite3")
        .allowMainThreadQueries().build()
    database.companyDao().insertCompany(company)
    database.close()
}

/** Runs the main looper until condition holds, for work that background threads hand back. */
fun await(condition: () -> Boolean) {
    // Ten seconds from now; check then throws IllegalStateException with the message timed out.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs tasks queued on the main looper, such as LiveData posts. The sleep gives
        // background threads time to queue more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
