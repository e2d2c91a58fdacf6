package com.garlatix.pelrorix.blemodule.callback

import android.bluetooth.BluetoothAdapter

import com.garlatix.pelrorix.blemodule.BleManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * A LE scan callback with a timeout in milliseconds. BleManager.startLeScan hands it the manager
 * and starts the timeout; when it runs out the scan is stopped and onScanTimeout is called. A
 * timeout of Long.MAX_VALUE (or 0 and less) never runs out. BleManager.stopScan disposes it.
 */
abstract class BleScanCallback(private val timeout: Long) : BluetoothAdapter.LeScanCallback {

    private var manager: BleManager? = null

    var disposable: Disposable? = null

    val bleManager: BleManager
        get() = manager!!

    fun setBleManager(bleManager: BleManager): BleScanCallback {
        manager = bleManager
        return this
    }

    fun notifyScanStarted() {
        disposable?.dispose()
        if (timeout <= 0 || timeout == Long.MAX_VALUE) return
        disposable = Observable.timer(timeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    bleManager.stopScan(this)
                    onScanTimeout()
                }
    }

    abstract fun onScanTimeout()
}
