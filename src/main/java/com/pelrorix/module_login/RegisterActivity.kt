/*
 * Registration screen where the user enters an email as username, requests a verification code,
 * then sets and confirms a password before submitting. Each field is checked by a CheckUtil call
 * whose result is compared with the NULL, ERR and SUCCESS codes, and the message goes to the one
 * shared cue view, so each check overwrites the message left by the one before. Submitting runs
 * the four checks in a fixed order and stops at the first that fails; only then are the code,
 * username and MD5 hash of the password sent. On a zero ret from the server, the account values
 * and a flag are saved in SPUtil and RegisterInfoActivity is opened.
 */
package com.pelrorix.module_login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import base.BaseActivity

import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.MyCountTimer
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册界面
 */
class RegisterActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener {


    // Codes that the check results are compared against: NULL (-1) for an empty field, ERR (1) for
    // a rejected value, SUCCESS (0) for a pass; doRegister treats any value other than SUCCESS as
    // a failure.
    private val NULL = -1//输入框为空

    private val ERR = 1

    private var SUCCESS = 0

    // Used by onTouchEvent to hide the soft keyboard; the safe call skips hiding while this is
    // null.
    private var manager: InputMethodManager? = null//输入法控件，用于点击关闭输入法使用

    // Progress dialog shown while the registration request runs; as a lateinit it must be built by
    // initDialog in onCreate before doRegister calls show.
    private lateinit var myDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        toolBar_register.setNavigationIcon(R.mipmap.back)
        // Back navigation opens LoginActivity and passes FLAG_ACTIVITY_CLEAR_TOP instead of just
        // finishing this screen.
        toolBar_register.setNavigationOnClickListener {
            intent2Activity(LoginActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        initView()
        initDialog()
    }

    // Click handling for these three views goes through onClick, which dispatches by view id.
    private fun initView() {
        register_get_code.setOnClickListener(this)
        btn_register_next.setOnClickListener(this)
        tv_register_usefile.setOnClickListener(this)
    }

    private fun initDialog() {
        myDialog = ProgressDialog(this)
        myDialog.setTitle(getString(R.string.register))
        myDialog.setMessage("${getString(R.string.register)}...")
    }



    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.register_get_code -> {//获取验证码
                // The code request is sent only while the network is open; otherwise the cue shows
                // the no-network message and no countdown starts.
                if (isOpenNetwork()) {
                    val userName = tv_register_username.text.toString()
                    getCode(userName)
                } else {
                    tv_register_cue.setText(R.string.no_network_top)
                }
            }
            R.id.btn_register_next -> {//点击完成按钮，依次检查用户名、验证码和密码后提交注册
                doRegister()
            }

            R.id.tv_register_usefile -> {//查看用户使用协议
                intent2Activity(UserUsesProtocolActivity::class.java)
            }
        }
    }

    /**
     * 点击注册按钮
     */
    private fun doRegister() {
        // The order sets which message the user sees: each check writes the cue, so with an empty
        // username and an empty code only the username message appears, and the later fields are
        // not checked until the earlier ones pass.
        if (checkUsername() != SUCCESS) return
        if (checkCode() != SUCCESS) {
            return
        }
        if (checkPassword() != SUCCESS) {
            return
        }
        if (checkPasswordAgain() != SUCCESS) {
            return
        }

        val username = tv_register_username.text.toString().trim()
        val password = register_password.text.toString().trim()
        val code = register_code.text.toString().trim()
        myDialog.show()
        // The dialog is dismissed in both onError and onNext, so it is taken down after a reply
        // and after a failed request alike.
        NetworkMethods.UserPost(UserPostDao(code, username, MD5Util.MD5(password)), object : Observer<UserPostBean> {
            override fun onError(e: Throwable) {
                myDialog.dismiss()
                tv_register_cue.setText(R.string.no_network_top)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            override fun onNext(t: UserPostBean) {
                myDialog.dismiss()
                // A nonzero ret shows the server's msg and stays on this screen; ret 0 saves
                // USERNAME and PASSWORD, which UpdateAppActivity.login needs to be non-empty to
                // skip LoginActivity, and sets HAVE_ADD_MSG to false so that login routes to
                // RegisterInfoActivity on later starts.
                if (t.ret != 0) {
                    tv_register_cue.text = t.msg
                } else {
                    tv_register_cue.setText(R.string.get_code_success)
                    SPUtil.put(this@RegisterActivity, "USERNAME", username)//账号
                    SPUtil.put(this@RegisterActivity, "PASSWORD", password)
                    SPUtil.put(this@RegisterActivity, "HAVE_ADD_MSG", false)
                    intent2ActivityClear(RegisterInfoActivity::class.java)
                }
            }
        })
    }

    /**
     * 请求获取验证码
     * @param email String
     */
    private fun getCode(email: String) {

        // Builds a MyCountTimer with a 60000 ms total and a 1000 ms step for the get-code view and
        // the resend_email string, and starts it before the request is sent, so it starts whether
        // or not the request later succeeds.
        MyCountTimer(60000, 1000,register_get_code,R.string.resend_email).start()
        Log.e("getCode", email)
        NetworkMethods.CodeGet(email, 0, object : Observer<GetCodeBean> {
            override fun onError(e: Throwable) {
                tv_register_cue.setText(R.string.no_network_top)
                Log.e("getCode", e.message ?: "")
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            override fun onNext(t: GetCodeBean) {
                if (t.ret != 0) {
                    tv_register_cue.text = t.msg
                } else {
                    // Setting HAS_FIRSTSTART to false makes UpdateAppActivity.login skip the guide
                    // route on the next start.
                    SPUtil.put(this@RegisterActivity, "HAS_FIRSTSTART", false)//验证码发送成功后标记为非首次启动
                    tv_register_cue.setText(R.string.get_code_success)
                }
            }
        })
    }



    /**
     * 重写触碰事件的处理逻辑
     * @param event MotionEvent
     * @return Boolean
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN acts: a touch that no view consumed reaches this method and hides the
        // keyboard for the focused view, then the default handling still runs.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (currentFocus != null && currentFocus!!.windowToken != null)
                manager?.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)//隐藏输入法
        }
        return super.onTouchEvent(event)
    }


    // When a field loses focus, its own check runs so the message appears without pressing next;
    // the returned code is not used here.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            when (v!!.id) {
                R.id.tv_register_username -> checkUsername()
                R.id.register_code -> checkCode()
                R.id.register_password -> checkPassword()
                R.id.register_password_again -> checkPasswordAgain()
            }
        }
    }

    /**
     * 检测邮箱是否符合格式
     * @return Int
     */
    private fun checkUsername(): Int {
        val email = tv_register_username.text.toString()
        // The raw code is returned unchanged: for example, a result of -1 shows the empty-name
        // message and makes doRegister return, because -1 differs from SUCCESS (0); a pass clears
        // the cue.
        var checkResult = CheckUtil.checkUsername(email)
        if (checkResult == NULL) {
            tv_register_cue.setText(R.string.register_name_empty)
        } else if (checkResult == ERR) {
            tv_register_cue.setText(R.string.register_name_correct)
        } else {
            tv_register_cue.text = ""
        }
        return checkResult
    }

    /**
     * 检测验证码是否为空
     * @return Int
     */
    private fun checkCode(): Int {
        val code = register_code.text.toString()
        // Only the NULL result sets a message here; every other result clears the cue.
        val checkCode = CheckUtil.checkCode(code)
        if (checkCode == NULL) {
            tv_register_cue.setText(R.string.register_code_empty)
        } else {
            tv_register_cue.text = ""
        }
        return checkCode
    }

    /**
     * 检测密码是否为空及是否符合格式
     * @return Int
     */
    private fun checkPassword(): Int {
        val password = register_password.text.toString()
        val checkPassword = CheckUtil.checkPassword(password)
        if (checkPassword == NULL) {
            tv_register_cue.setText(R.string.register_password_empty)
        } else if (checkPassword == ERR) {
            tv_register_cue.setText(R.string.register_password_correct)
        } else {
            tv_register_cue.text = ""
        }
        return checkPassword
    }

    /**
     * 检测确认密码
     * @return Int
     */
    private fun checkPasswordAgain(): Int {
        val passwordAgain = register_password_again.text.toString()
        val password = register_password.text.toString()
        // The confirmation is compared with the current password text, so changing the password
        // after confirming changes this result; NULL shows the empty-confirmation message and ERR
        // shows verification_password.
        val checkPasswordAgain = CheckUtil.checkPasswordAgain(password, passwordAgain)
        if (checkPasswordAgain == NULL) {
            tv_register_cue.setText(R.string.register_surepassword_empty)
        } else if (checkPasswordAgain == ERR) {
            tv_register_cue.setText(R.string.verification_password)
        } else {
            tv_register_cue.text = ""
        }
        return checkPasswordAgain
    }

}
