/*
 * Shows a form of numeric eye-measurement fields and lets the user view, edit and save them.
 * onCreate reads the stored email and token, then initView wires up the fields, fills each with
 * "0.0" and calls getInfo, which replaces those defaults with the server's values when the reply's
 * ret is 0. One button toggles the canEdit state: entering edit mode enables every field, and
 * leaving it disables them again and calls putInfo, which sends all field texts back. Both network
 * calls share email and token, and onFocusChange clamps and rounds a field's number whenever that
 * field loses focus.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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

class ProfessionDataActivity:BaseActivity(),View.OnFocusChangeListener{

    /**
     * Bounds checked by onFocusChange. A value above or below them is replaced by the bound itself
     * and a toast is shown.
     */
    private val MIN_MARK = -10000
    private val MAX_MARK = 10000

    /**
     * Acts only when a field loses focus and its text is not empty. v is cast to EditText, so this
     * listener must only be attached to EditText views.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val editText = v as EditText
        if(!hasFocus){
           val check = editText.text.toString()
            if(check != ""){
                var num = 0f
                // If the text cannot be parsed, num stays 0 and the typed text is left as it is.
                // Zero passes both range checks and the rounding test, so nothing else changes.
                try{
                    num=check.trim().toFloat()
                    // Rewrites the text in Float form, so "5" becomes "5.0".
                    editText.setText(num.toString())
                }catch (e:NumberFormatException){
                }
                // The Int bounds are compared as floats. For example, 12000 becomes "10000" and
                // num becomes 10000 before the rounding step.
                if(num > MAX_MARK){
                    Toast.makeText(this,R.string.data_correct,Toast.LENGTH_SHORT).show()
                    editText.setText(MAX_MARK.toString())
                    num = MAX_MARK.toFloat()
                }else if(num < MIN_MARK){
                    Toast.makeText(this,R.string.data_correct,Toast.LENGTH_SHORT).show()
                    editText.setText(MIN_MARK.toString())
                    num = MIN_MARK.toFloat()
                }
                // keep at most two decimal places
                if(Math.round(num * 100f).toFloat() != num * 100f){
                    editText.setText((Math.round(num * 100f) / 100f).toString())
                }
            }

        }
    }
    /**
     * Both values are read once in onCreate from SPUtil, falling back to "" when nothing is
     * stored. They are sent unchanged on every get and put.
     */
    private lateinit var email:String
    /**
     * When true, the fields are enabled and the button shows the save text. When false, the button
     * shows the edit text.
     */
    private var canEdit:Boolean = false
    private lateinit var token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profession_data)
        canEdit = false
        // email and token must be set before initView runs, because initView ends by calling
        // getInfo, which uses them.
        email = SPUtil.get(this, "USERNAME","") as String
        token = SPUtil.get(this,"TOKEN","") as String
        initView()
    }
    /**
     * Fetches the saved measurements. ret 0 copies each value into its field, 100003 calls
     * ToastTokenOverdue, and any other code shows the server's msg. A failed request only shows a
     * toast, so the "0.0" defaults stay in place.
     */
    private fun getInfo() {
        NetworkMethods.eyeInfoGet(email, token, object : Observer<EyeInfoGetBean> {
            override fun onError(e: Throwable) {
                Toast.makeText(this@ProfessionDataActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onComplete() {

            }

            override fun onNext(t: EyeInfoGetBean) {
                when (t.ret) {
                    0 -> {
                        findViewById<EyeLeftRightView>(R.id.axl).editLeft.setText(t.data.axlLeft)
                        findViewById<EyeLeftRightView>(R.id.axl).editRight.setText(t.data.axlRight)
                        findViewById<EyeLeftRightView>(R.id.kchm).editLeft.setText(t.data.kchmLeft)
                        findViewById<EyeLeftRightView>(R.id.kchm).editRight.setText(t.data.kchmRight)
                        findViewById<EditText>(R.id.Pd).setText(t.data.pd)
                        findViewById<EditText>(R.id.Pn).setText(t.data.pn)
                        findViewById<EyeDataEdit>(R.id.Ac).edit_eye_data.setText(t.data.ac)
                        findViewById<EyeDataEdit>(R.id.Bcc).edit_eye_data.setText(t.data.bcc)
                        findViewById<EditText>(R.id.NRA).setText(t.data.nra)
                        findViewById<EyeDataEdit>(R.id.senL).edit_eye_data.setText(t.data.senLeft)
                        findViewById<EyeDataEdit>(R.id.senR).edit_eye_data.setText(t.data.senRight)
                        findViewById<EyeDataEdit>(R.id.senD).edit_eye_data.setText(t.data.senDouble)
                        findViewById<EditText>(R.id.PRA).setText(t.data.pra)
                    }
                    100003 -> {
                        ToastTokenOverdue()
                    }
                    else -> Toast.makeText(this@ProfessionDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    /**
     * The order matters here. The defaults are written before getInfo is called, so a successful
     * reply overwrites them rather than the other way round.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.profession_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Composite views receive the activity through setMark. Plain EditTexts get it directly as
        // their focus listener, so onFocusChange applies to them.
        findViewById<EyeLeftRightView>(R.id.axl).setMark(this)
        findViewById<EyeLeftRightView>(R.id.kchm).setMark(this)
        findViewById<EditText>(R.id.Pd).onFocusChangeListener = this
        findViewById<EditText>(R.id.Pn).onFocusChangeListener = this
        findViewById<EyeDataEdit>(R.id.Ac).setMark(this)
        findViewById<EyeDataEdit>(R.id.Bcc).setMark(this)
        findViewById<EditText>(R.id.NRA).onFocusChangeListener = this
        findViewById<EditText>(R.id.PRA).onFocusChangeListener = this
        findViewById<EyeDataEdit>(R.id.senL).setMark(this)
        findViewById<EyeDataEdit>(R.id.senR).setMark(this)
        findViewById<EyeDataEdit>(R.id.senD).setMark(this)
        findViewById<EyeLeftRightView>(R.id.axl).setEditLeft(getString(R.string.left_eye))
        findViewById<EyeLeftRightView>(R.id.axl).setEditSecond(getString(R.string.right_eye))
        findViewById<TextView>(R.id.save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Pressing the button while editing turns editing off, disables every field and
                // then saves. canEdit is already false before putInfo runs, so a failed save still
                // leaves the form read-only, showing the edited values.
                if (canEdit) {
                    canEdit = !canEdit
                    findViewById<TextView>(R.id.save).setText(R.string.edit)
                    findViewById<EyeLeftRightView>(R.id.axl).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.axl).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.kchm).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.kchm).editRight.isEnabled = canEdit
                    findViewById<EditText>(R.id.Pd).isEnabled = canEdit
                    findViewById<EditText>(R.id.Pn).isEnabled = canEdit
                    findViewById<EyeDataEdit>(R.id.Ac).edit_eye_data.isEnabled = canEdit
                    findViewById<EyeDataEdit>(R.id.Bcc).edit_eye_data.isEnabled = canEdit
                    findViewById<EditText>(R.id.NRA).isEnabled = canEdit
                    findViewById<EditText>(R.id.PRA).isEnabled = canEdit
                    findViewById<EyeDataEdit>(R.id.senL).edit_eye_data.isEnabled = canEdit
                    findViewById<EyeDataEdit>(R.id.senR).edit_eye_data.isEnabled = canEdit
                    findViewById<EyeDataEdit>(R.id.senD).edit_eye_data.isEnabled = canEdit

                    // The kchm container itself is toggled as well as its two inner fields.
                    findViewById<EyeLeftRightView>(R.id.kchm).isEnabled = canEdit

                    // putInfo reads the field texts as they are at this moment, after the fields
                    // have been disabled.
                    putInfo()
                } else {
                    // Edit mode can only be entered when isOpenNetwork returns true. Otherwise
                    // canEdit stays false, the fields stay as they were and a toast is shown.
                    if (isOpenNetwork()) {
                        canEdit = !canEdit
                        findViewById<TextView>(R.id.save).setText(R.string.save)
                        findViewById<EyeLeftRightView>(R.id.axl).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.axl).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.kchm).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.kchm).editRight.isEnabled = canEdit
                        findViewById<EditText>(R.id.Pd).isEnabled = canEdit
                        findViewById<EditText>(R.id.Pn).isEnabled = canEdit
                        findViewById<EyeDataEdit>(R.id.Ac).edit_eye_data.isEnabled = canEdit
                        findViewById<EyeDataEdit>(R.id.Bcc).edit_eye_data.isEnabled = canEdit
                        findViewById<EditText>(R.id.NRA).isEnabled = canEdit
                        findViewById<EditText>(R.id.PRA).isEnabled = canEdit
                        findViewById<EyeDataEdit>(R.id.senL).edit_eye_data.isEnabled = canEdit
                        findViewById<EyeDataEdit>(R.id.senR).edit_eye_data.isEnabled = canEdit
                        findViewById<EyeDataEdit>(R.id.senD).edit_eye_data.isEnabled = canEdit

                        findViewById<EyeLeftRightView>(R.id.kchm).isEnabled = canEdit
                    } else {
                        Toast.makeText(this@ProfessionDataActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
        // Every field starts at "0.0", so the form holds a parseable value even if getInfo fails.
        findViewById<EyeLeftRightView>(R.id.axl).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.axl).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.kchm).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.kchm).editRight.setText("0.0")
        findViewById<EditText>(R.id.Pd).setText("0.0")
        findViewById<EditText>(R.id.Pn).setText("0.0")
        findViewById<EyeDataEdit>(R.id.Ac).edit_eye_data.setText("0.0")
        findViewById<EyeDataEdit>(R.id.Bcc).edit_eye_data.setText("0.0")
        findViewById<EditText>(R.id.NRA).setText("0.0")
        findViewById<EyeDataEdit>(R.id.senL).edit_eye_data.setText("0.0")
        findViewById<EyeDataEdit>(R.id.senR).edit_eye_data.setText("0.0")
        findViewById<EyeDataEdit>(R.id.senD).edit_eye_data.setText("0.0")
        findViewById<EditText>(R.id.PRA).setText("0.0")
        findViewById<EyeLeftRightView>(R.id.kchm).setEditLeft(getString(R.string.txt_left_eye))
        findViewById<EyeLeftRightView>(R.id.kchm).setEditSecond(getString(R.string.txt_right_eye))

        getInfo()
    }

    /**
     * Copies each field's text into an EyeInfoPutDao exactly as shown, with no parsing here. Empty
     * fields are sent as empty strings, and values only went through the checks in onFocusChange
     * if their field lost focus after editing. The result codes are handled the same way as in
     * getInfo.
     */
    private fun putInfo() {
        var info = EyeInfoPutDao()
        info.axlLeft = findViewById<EyeLeftRightView>(R.id.axl).editLeft.text.toString()
        info.axlRight = findViewById<EyeLeftRightView>(R.id.axl).editRight.text.toString()
        info.kchmLeft = findViewById<EyeLeftRightView>(R.id.kchm).editLeft.text.toString()
        info.kchmRight = findViewById<EyeLeftRightView>(R.id.kchm).editRight.text.toString()
        info.pd = findViewById<EditText>(R.id.Pd).text.toString()
        info.pn = findViewById<EditText>(R.id.Pn).text.toString()
        info.ac = findViewById<EyeDataEdit>(R.id.Ac).edit_eye_data.text.toString()
        info.bcc = findViewById<EyeDataEdit>(R.id.Bcc).edit_eye_data.text.toString()
        info.nra = findViewById<EditText>(R.id.NRA).text.toString()
        info.pra = findViewById<EditText>(R.id.PRA).text.toString()
        info.senLeft = findViewById<EyeDataEdit>(R.id.senL).edit_eye_data.text.toString()
        info.senRight = findViewById<EyeDataEdit>(R.id.senR).edit_eye_data.text.toString()
        info.senDouble = findViewById<EyeDataEdit>(R.id.senD).edit_eye_data.text.toString()


        NetworkMethods.eyeInfoPut(email, token, info, object : Observer<EyeInfoPutBean> {
            override fun onNext(t: EyeInfoPutBean) {
                when (t.ret) {
                    0 -> {
                        Toast.makeText(this@ProfessionDataActivity, R.string.save_success, Toast.LENGTH_SHORT).show()
                    }
                    100003 -> ToastTokenOverdue()
                    else -> {
                        Toast.makeText(this@ProfessionDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // A failed request shows err_network_top, while a failed fetch in getInfo shows
            // no_network_top.
            override fun onError(e: Throwable) {
                Toast.makeText(this@ProfessionDataActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }
        })
    }
}
