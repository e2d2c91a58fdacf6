/*
 * Shows and edits a user's left and right diopter values and pupillary distance, and syncs them
 * with the server. onCreate reads the stored email and token, starts getInfo to fetch the saved
 * values, then initView writes placeholder text and wires the buttons. The save button toggles
 * canEdit: one press unlocks the three fields if a network is available, and the next press locks
 * them and sends their text through infoPut. Both network calls show the server's msg when ret is
 * nonzero, and a generic network toast on error.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_network.Bean.EyeInfoGetBean
import com.pelrorix.module_network.Bean.EyeInfoPutBean
import com.pelrorix.module_network.Dao.EyeInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.EyeDataEdit
import com.pelrorix.module_utils.CustomizeView.EyeLeftRightView
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_base_eye_data.*

class BaseEyeDataActivity : BaseActivity() {
    // Both credentials are read from SPUtil with an empty default, so a missing login gives empty
    // strings that are passed unchanged to both requests.
    private lateinit var email : String
    private lateinit var token : String
    // False while the fields are read-only; it flips on each press of the save button that passes
    // the network check.
    private var canEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_eye_data)
        email = SPUtil[this, "USERNAME", ""] as String
        token = SPUtil[this, "TOKEN", ""] as String
        // getInfo is started before initView writes its "0.0" placeholders, so fetched values
        // replace them only if onNext runs after initView returns.
        getInfo()
        initView()
    }

    private fun initView() {
        base_vision_data_edit.editLeft.setText("0.0")
        base_vision_data_edit.editRight.setText("0.0")
        pupillary_distance.edit_eye_data.setText("0.0")
        save.setOnClickListener (object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Only entering edit mode needs isOpenNetwork. Leaving it does not check again, so
                // an upload without a connection is reported only through infoPut's onError toast.
                if (!canEdit) {
                    if (isOpenNetwork()) {
                        canEdit = !canEdit
                        findViewById<TextView>(R.id.save).text = getString(R.string.save)
                        base_vision_data_edit.editLeft.isEnabled = true
                        base_vision_data_edit.editRight.isEnabled = true
                        pupillary_distance.edit_eye_data.isEnabled = true
                    } else {
                        Toast.makeText(this@BaseEyeDataActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // The fields are locked before infoPut reads them, and the label goes back to
                    // edit whatever the upload's later result.
                    base_vision_data_edit.editLeft.isEnabled = false
                    base_vision_data_edit.editRight.isEnabled = false
                    pupillary_distance.edit_eye_data.isEnabled = false
                    canEdit = !canEdit
                    findViewById<TextView>(R.id.save).text = getString(R.string.edit)
                    infoPut()
                }
            }
        })
        base_vision_data_edit.setMark(this)
        pupillary_distance.setMark(this)
        base_data_back.setOnClickListener (object: View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    // Sends the fields' text as typed, with no parsing or range check, so an empty field goes out
    // as an empty string. A ret of 0 counts as success; any other value shows the server's msg.
    private fun infoPut() {
        var dao = EyeInfoPutDao()
        dao.diopLeft = base_vision_data_edit.editLeft.text.toString()
        dao.diopRight = base_vision_data_edit.editRight.text.toString()
        dao.pupil = pupillary_distance.edit_eye_data.text.toString()
        NetworkMethods.eyeInfoPut(email, token, dao, object: Observer<EyeInfoPutBean>{
            override fun onNext(t: EyeInfoPutBean) {
                if (t.ret != 0) {
                    Toast.makeText(this@BaseEyeDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BaseEyeDataActivity, R.string.save_success, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@BaseEyeDataActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

        })
    }

    private fun getInfo() {
        NetworkMethods.eyeInfoGet(email, token, object: Observer<EyeInfoGetBean>{
            override fun onError(e: Throwable) {
                Toast.makeText(this@BaseEyeDataActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: EyeInfoGetBean) {
                if (t.ret != 0) {
                    Toast.makeText(this@BaseEyeDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                } else {
                    // These values are written only when ret is 0; otherwise the current field
                    // text stays.
                    base_vision_data_edit.editLeft.setText(t.data.diopLeft)
                    base_vision_data_edit.editRight.setText(t.data.diopRight)
                    pupillary_distance.edit_eye_data.setText(t.data.pupil)
                    Log.e("editLeft", t.data.diopLeft)
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

        })
    }
}
