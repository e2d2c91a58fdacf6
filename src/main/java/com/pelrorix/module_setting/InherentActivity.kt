/*
 * Shows and edits twelve text values, a left and a right one for each of six relatives, each pair
 * held by an EyeLeftRightView, and syncs them with the server. onCreate reads the stored email and
 * token. initView then wires the back and save buttons, fills every field with "0.0" and starts
 * geneticInfoGet, whose reply overwrites those placeholders. The save button toggles canEdit:
 * entering edit mode needs isOpenNetwork() to be true, and leaving it disables the fields and
 * uploads them through geneticInfoPut. Both network replies branch the same way on ret: 0 is
 * success, 100003 goes to ToastTokenOverdue, and any other code shows the server's msg.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import base.BaseActivity
import com.pelrorix.module_network.Bean.GeneticInfoGetBean
import com.pelrorix.module_network.Bean.GeneticInfoPutBean
import com.pelrorix.module_network.Dao.GeneticInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.EyeLeftRightView
import com.pelrorix.module_utils.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InherentActivity : BaseActivity() {
    /**
     * True while the twelve fields are enabled and the button shows the save label. False while
     * they are read-only and it shows the edit label.
     */
    private var canEdit: Boolean = false
    /**
     * Assigned in onCreate before initView runs, because initView ends with a fetch that reads
     * both email and token.
     */
    private lateinit var email: String
    private lateinit var token: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inherent)
        // Both values come from shared preferences, with "" passed as the default when a key is
        // absent.
        email = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        // Must follow the email and token reads, or geneticInfoGet would touch uninitialized
        // lateinit properties and throw.
        initView()
        // canEdit already starts false, so this only restates the read-only start state after
        // initView.
        canEdit = false
    }

    private fun initView() {
        findViewById<ImageView>(R.id.inherent_back).setOnClickListener {
            finish()
        }
        findViewById<EyeLeftRightView>(R.id.father_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.grandpa_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.grandma_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).setMark(this)
        // A two-state toggle. For example, the first tap with network sets canEdit false→true,
        // relabels the button to save and enables all twelve fields. The second tap sets
        // true→false, relabels it to edit, disables them and uploads.
        findViewById<TextView>(R.id.save).setOnClickListener {
            // The saving branch does not check isOpenNetwork(). A failed upload is reported only
            // through geneticInfoPut's onError.
            if (canEdit) {
                canEdit = !canEdit
                findViewById<TextView>(R.id.save).setText(R.string.edit)
                findViewById<EyeLeftRightView>(R.id.father_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.father_info).editRight.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_info).editRight.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.isEnabled = false
                // Disabling fields leaves their text intact, so geneticInfoPut still reads the
                // values just edited.
                geneticInfoPut()
            } else if (isOpenNetwork()) {
                canEdit = !canEdit
                findViewById<TextView>(R.id.save).setText(R.string.save)
                findViewById<EyeLeftRightView>(R.id.father_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.father_info).editRight.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_info).editRight.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.isEnabled = true
                findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.isEnabled = true
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        // These placeholders stay visible if the fetch fails or returns a nonzero ret. A later
        // save would then upload them as they are.
        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.father_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.setText("0.0")
        // Started after the placeholders are written so that a successful reply replaces them
        // rather than being overwritten.
        geneticInfoGet()
    }

    private fun geneticInfoGet() {
        NetworkMethods.geneticInfoGet(email, token, object : Observer<GeneticInfoGetBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GeneticInfoGetBean) {
                // Only ret 0 touches the fields, copying all twelve server values into their
                // matching left and right edits.
                when (t.ret) {
                    0 -> {
                        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.setText(t.data.fathDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.father_info).editRight.setText(t.data.fathDiopRight)
                        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.setText(t.data.mothDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.setText(t.data.mothDiopRight)
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.setText(t.data.grandpaDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.setText(t.data.grandpaDiopRight)
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.setText(t.data.grandmaDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.setText(t.data.grandmaDiopRight)
                        // The maternal grandparents' values are read through explicit
                        // getmGrandpa…/getmGrandma… getters instead of Kotlin property syntax.
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.setText(t.data.getmGrandpaDiopLeft())
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.setText(t.data.getmGrandpaDiopRight())
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.setText(t.data.getmGrandmaDiopLeft())
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.setText(t.data.getmGrandmaDiopRight())
                    }
                    100003 -> {//token过期
                        ToastTokenOverdue()
                    }
                    else ->
                        Toast.makeText(this@InherentActivity, t.msg, Toast.LENGTH_SHORT).show()
                }
            }

            // Any transport failure lands here, so the fields keep whatever they showed before,
            // usually the "0.0" placeholders.
            override fun onError(e: Throwable) {
                Toast.makeText(this@InherentActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Sends the raw text of every field with no parsing or range check. Whatever the user typed,
     * including an empty string, goes into GeneticInfoDao unchanged.
     */
    private fun geneticInfoPut() {
        val fatherLeft = findViewById<EyeLeftRightView>(R.id.father_info).editLeft.text.toString()
        val fatherRight = findViewById<EyeLeftRightView>(R.id.father_info).editRight.text.toString()
        val motherLeft = findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.text.toString()
        val motherRight = findViewById<EyeLeftRightView>(R.id.mother_info).editRight.text.toString()
        val grandpaLeft = findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.text.toString()
        val grandpaRight = findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.text.toString()
        val grandmaLeft = findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.text.toString()
        val grandmaRight = findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.text.toString()

        // The maternal grandmother is read before the maternal grandfather here, the reverse of
        // the display order. This matches the argument order passed to GeneticInfoDao below.
        val motherGrandmaLeft = findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.text.toString()
        val motherGrandmaRight = findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.text.toString()
        val motherGrandpaLeft = findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.text.toString()
        val motherGrandpaRight = findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.text.toString()
        // GeneticInfoDao takes its twelve strings by position: father, mother, grandpa, grandma,
        // then maternal grandma and maternal grandpa, each left before right. Swapping two
        // arguments would store a value under the wrong relative without any error.
        NetworkMethods.geneticInfoPut(email, token, GeneticInfoDao(fatherLeft, fatherRight, motherLeft, motherRight, grandpaLeft, grandpaRight, grandmaLeft, grandmaRight, motherGrandmaLeft, motherGrandmaRight, motherGrandpaLeft, motherGrandpaRight), object : Observer<GeneticInfoPutBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GeneticInfoPutBean) {
                // Success only shows a toast. The fields stay read-only and are not fetched again,
                // so the screen keeps the text that was sent.
                when (t.ret) {
                    0 -> {
                        Toast.makeText(this@InherentActivity, R.string.save_success, Toast.LENGTH_SHORT).show()
                    }
                    100003 -> {//token过期
                        ToastTokenOverdue()
                    }
                    else ->
                        Toast.makeText(this@InherentActivity, t.msg, Toast.LENGTH_SHORT).show()
                }
            }

            // canEdit is already false and the fields are disabled by the time this runs. The
            // unsaved text stays on screen, and the user must tap edit and then save again to
            // retry.
            override fun onError(e: Throwable) {
                Toast.makeText(this@InherentActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
