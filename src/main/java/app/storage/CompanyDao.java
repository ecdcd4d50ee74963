/*
 * Declares single-company reads, direct or as LiveData, an insert and delete-all.
 */
package app.storage;

import androidx.lifecycle.LiveData;

import model.Company;

public interface CompanyDao {
    Company getCompany();

    LiveData<Company> get();

    void insertCompany(Company company);

    void deleteAll();
}
