/*
 * Handles one upload reply by its ret code. Code 0 deletes the uploaded NoteData row and posts
 * ACTION_UPLOAD_DB. Code 100003 posts ACTION_TOKEN_NOUSE, and any other code posts nothing. For
 * every code except 0, and on error, the row stays in the database.
 */
package com.pelrorix.module_ble

import android.util.Log

import com.pelrorix.module_network.Bean.EnvPostBean
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.db.NoteData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * Handles the server reply for one NoteData upload. isUpData is reset on error and on every reply.
 */
internal class DataPostObserver(private val bleData: NoteData, private val service: BluetoothLeService, private val type: Int, private val userName: String)
    : Observer<EnvPostBean> {
    override fun onError(e: Throwable) {
        service.isUpData = false
        Log.e("DataPost",e.message)
    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: EnvPostBean) {
        Log.e("DataPost",t.ret.toString())
        service.isUpData = false
        when (t.ret) {
            0 -> {
                // The row is deleted before ACTION_UPLOAD_DB goes out, so handlers of that event
                // no longer see it.
                service.noteDao.delete(bleData)
                EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_UPLOAD_DB))
                service.isUpData = false
            }
            100003 -> {
                EventBus.getDefault().post(BluetoothMsg("ACTION_TOKEN_NOUSE"))
            }
            else -> {

            }
        }

    }
}
