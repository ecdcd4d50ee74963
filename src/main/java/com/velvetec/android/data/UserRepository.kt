package com.velvetec.android.data

import app.storage.UserDao

/**
 * The signed-in user, kept in the database.
 */
class UserRepository(private val userDao: UserDao)
