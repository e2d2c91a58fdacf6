/*
 * Resets a forgotten password: the user requests an emailed code, then submits the email, the code
 * and a new password typed twice. getCode starts a 60-second resend countdown and asks the server
 * to send the code. findPassword checks the two password fields locally, then sends the code with
 * an MD5 hash of the password. Every outcome, including server messages and network errors, is
 * written into tv_findPassword_again_cue, which serves as the one status line.
 */
package com.pelrorix.module_login

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.PasswordPutBean
import com.pelrorix.module_network.Dao.PasswordPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.MyCountTimer
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_find_password.*

@Route(path = "/login/findPassword")
class FindPasswordActivity : BaseActivity(), View.OnClickListener {

    // 空值
    private val NULL = -1
    // 验证不通过
    private val ERR = 1

    override fun onClick(v: View?) {
        // v!! throws on a null view. In this class, only the two buttons registered in initWidget
        // use this listener.
        when(v!!.id){
            R.id.btn_findPassword_next -> findPassword()
            R.id.find_get_code ->{
                // With no network, neither the countdown nor the code request starts, and the
                // status line shows the no-network message instead.
                if(isOpenNetwork()) {
                    val username = tv_findPassword_username.text.toString()
                    getCode(username.trim())
                }else{
                    tv_findPassword_again_cue.setText(R.string.no_network_top)
                }
            }
        }
    }

    private fun findPassword(){
        val email = tv_findPassword_username.text.toString().trim()
        val password = findPassword_password.text.toString().trim()
        val code = find_code.text.toString().trim()

        // The check below uses the raw field text, while the value hashed and stored is the
        // trimmed password read above, so surrounding spaces are compared here but stripped from
        // what is sent.
        val inputPassword = findPassword_password.text.toString()
        val inputPassword_again = findPassword_again.text.toString()
        // A result of -1 (NULL) shows the empty-confirmation message and 1 (ERR) shows the
        // verification message. Any other result counts as a pass and clears the status line.
        val isPass = CheckUtil.checkPasswordAgain(inputPassword, inputPassword_again)
        if (isPass == NULL) {
            tv_findPassword_again_cue.setText(R.string.register_surepassword_empty)
            return

        } else if (isPass == ERR) {
            tv_findPassword_again_cue.setText(R.string.verification_password)
            return
        }else{
            tv_findPassword_again_cue.text = ""
        }

        NetworkMethods.PasswordPut(email, PasswordPutDao(code, MD5Util.MD5(password)), object : Observer<PasswordPutBean>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: PasswordPutBean) {
                // ret 0 means success. Any other ret shows the server's msg and keeps the screen
                // open for another try.
                if(t.ret != 0){
                    tv_findPassword_again_cue.text = t.msg
                }else{
                    Toast.makeText(this@FindPasswordActivity, R.string.reset_password, Toast.LENGTH_SHORT).show()
                    // Saved unhashed under the key "PASSWORD" before the screen closes, so the
                    // stored value matches the new password.
                    SPUtil.put(this@FindPasswordActivity, "PASSWORD", password)
                    finish()
                }
            }

            override fun onError(e: Throwable) {
                tv_findPassword_again_cue.setText(R.string.no_network_top)
            }
        })
    }

    private fun getCode(email: String){
        // 60000 ms at 1000 ms ticks gives a 60-second countdown on find_get_code, with
        // R.string.resend_email passed to the timer. It starts before the request, so it keeps
        // running even if the request fails.
        val timer: MyCountTimer = MyCountTimer(60000, 1000, find_get_code, R.string.resend_email)
        timer.start()
        NetworkMethods.CodeGet(email, 1, object :Observer<GetCodeBean>{

            override fun onNext(t: GetCodeBean) {
                if(t.ret != 0){
                    tv_findPassword_again_cue.text = t.msg
                }else{
                    tv_findPassword_again_cue.setText(R.string.get_code_success)
                }
            }

            override fun onError(e: Throwable) {
                tv_findPassword_again_cue.setText(R.string.no_network_top)
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }
        })
    }

    private var mDialog: ProgressDialog? = null
    // setContentView must come first, because the synthetic view properties used afterwards
    // resolve against this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        toolBar.setNavigationIcon(R.mipmap.back)
        toolBar.setNavigationOnClickListener {
            finish()
        }
        initWidget()
        initDialog()
    }

    private fun initWidget(){
        btn_findPassword_next.setOnClickListener(this)
        find_get_code.setOnClickListener(this)
    }

    private fun initDialog() {
        mDialog = ProgressDialog(this)
        mDialog!!.setTitle(getString(R.string.find_password))
        mDialog!!.setMessage(getString(R.string.find_password) + "...")
    }

}
