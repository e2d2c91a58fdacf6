package com.pelrorix.module_ble

import android.app.Activity

import no.nordicsemi.android.dfu.DfuBaseService

/**
 * Nordic's DFU service, started by SwitchEquipmentActivity through DfuServiceInitiator.
 */
class DfuService : DfuBaseService() {

    /**
     * Tapping the DFU notification opens the app through its launcher activity.
     */
    override fun getNotificationTarget(): Class<out Activity> {
        return Class.forName(packageManager.getLaunchIntentForPackage(packageName)!!.component!!.className)
                .asSubclass(Activity::class.java)
    }
}
