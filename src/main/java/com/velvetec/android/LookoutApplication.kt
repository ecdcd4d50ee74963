/*
 * Builds each repository once, on first use, from a DAO of the database AppDatabase.getInstance
 * gives for this application.
 */
package com.velvetec.android

import android.app.Application
import com.velvetec.android.data.AppDatabase
import com.velvetec.android.data.CompanyRepository
import com.velvetec.android.data.UserRepository

class LookoutApplication : Application() {
    val companyRepository by lazy { CompanyRepository(AppDatabase.getInstance(this).companyDao()) }
    val userRepository by lazy { UserRepository(AppDatabase.getInstance(this).userDao()) }
}
