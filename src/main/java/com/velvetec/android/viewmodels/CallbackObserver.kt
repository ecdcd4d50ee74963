/*
 * Clearing after delivery keeps a value from being replayed to a later observer.
 */
package com.velvetec.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Hands each non-null value of liveData to callback once, then clears it.
 */
class CallbackObserver<T>(
    private val callback: (T) -> Unit,
    private val liveData: MutableLiveData<T?>
) : Observer<T?> {
    override fun onChanged(value: T?) {
        if (value != null) {
            callback(value)
            // This calls onChanged again with null, which the check skips. setValue needs the main
            // thread, where LiveData calls observers.
            liveData.value = null
        }
    }
}
