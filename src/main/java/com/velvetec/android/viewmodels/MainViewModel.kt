/*
 * Holds the events LiveData that BridgeInterface posts page-script messages to. Factory lets
 * ViewModelProvider build it with the two repositories.
 */
package com.velvetec.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velvetec.android.data.CompanyRepository
import com.velvetec.android.data.UserRepository

class MainViewModel(
    private val companyRepository: CompanyRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    /** Messages that page scripts post through the bridge. */
    val events = MutableLiveData<String?>()

    class Factory(
        private val companyRepository: CompanyRepository,
        private val userRepository: UserRepository
    ) : ViewModelProvider.Factory {
        // modelClass is ignored and the unchecked cast is not checked, so only MainViewModel may
        // be requested. Any other type fails later, at the caller.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MainViewModel(companyRepository, userRepository) as T
    }
}
