/*
 * Reads the stored company through CompanyDao; an empty table gives null.
 */
package com.velvetec.android.data

import app.storage.CompanyDao
import model.Company

/**
 * The signed-in company, read from the database.
 */
class CompanyRepository(private val companyDao: CompanyDao) {
    fun getCompany(): Company? = companyDao.getCompany()
}
