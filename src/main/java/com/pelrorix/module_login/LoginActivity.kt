/*
 * Runs the login screen. It pre-fills the username and password fields from values saved by
 * SPUtil. It then sends the trimmed username, an MD5 hash of the trimmed password and device
 * strings through NetworkMethods. On success it saves the token and the credentials, then routes
 * either to the Bluetooth bind guide or to device switching. initView must run in onCreate before
 * onResume, because onResume reads the lateinit username and password and shares the filled flag
 * with later resumes. A second back press within two seconds closes the BLE connection and ends
 * the process.
 */
package com.pelrorix.module_login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_login.*

@Route(path = "/login/login")
class LoginActivity : BaseActivity(), View.OnClickListener, TextWatcher {
    // Read from saved preferences in initView; onResume replaces password with the saved value
    // whenever it refills the fields.
    private lateinit var username:    String
    private lateinit var password: String
    private var manager: InputMethodManager?=null
    private lateinit var mDialog: ProgressDialog
    // Set to true by the first back press and reset to false by a timer 2000 ms later, so only a
    // second press inside that window exits.
    private var isExit: Boolean?=false
    private lateinit var OSType:String
    private lateinit var OSVersion:String
    private lateinit var ROM:String
    // Becomes true after the first onResume fill, so later resumes never overwrite the username
    // the user has typed.
    private var filled = false

    // Both text fields share this watcher, so the button's state follows whichever field changed
    // last: clearing the password disables it, and typing one character in the username enables it
    // again.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val enable = s!!.isNotEmpty()
        btn_login.isEnabled = enable
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {

    }

    // A login tap checks the network first and shows the no-network message instead of sending a
    // request.
    override fun onClick(v: View?) {
        when {
            v!!.id == R.id.btn_login -> {
                 if(isOpenNetwork()){
                     doLogin()
                 }else{
                     tv_login_cue.text=getString(R.string.no_network_top)
                 }
            }
            v.id == R.id.login_register -> {
                intent2Activity(AgreementActivity::class.java)
            }
            v.id== R.id.tv_findPassword->{
                intent2Activity(FindPasswordActivity::class.java)
            }
            v.id==R.id.language_setting->{
                ARouter.getInstance().build("/setting/language")
                        .withInt("type", 0)
                        .navigation()
            }
        }
    }

    // setIntent keeps getIntent consistent with the newest launch for any code that reads it
    // later.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // "fresh" asks to close every activity and start the login screen anew
        val flag=intent!!.getBooleanExtra("fresh",false)
        Log.e("start2",flag.toString())
        if(flag){
            Log.e("start2",flag.toString())
            ActivityCollector.finishAll()
            intent2Activity(LoginActivity::class.java)
            finish()
        }

    }

    // Example: the first resume fills both fields. A later resume with the saved password
    // unchanged returns early. After a reset saves a new password, only the password field is
    // refilled.
    override fun onResume() {
        super.onResume()
        val saved = SPUtil.get(this, "PASSWORD", "") as String
        if (filled && saved == password) return// the user's own edits stay until a reset saves a new password
        password = saved// after a password reset, shows the new one
        if (username != "" && !filled) {
            login_username.setText(username)
            login_username.setSelection(username.length)
        }
        if (password != "") {
            login_password.setText(password)
            login_password.setSelection(password.length)
        }
        filled = true
    }

    // The dialog shown here is dismissed in onNext or onError, whichever comes. ROM, OSVersion and
    // OSType are set in onCreate before any click can arrive.
    private fun doLogin(){
        mDialog.show()
        val inputUserName =login_username.text.toString().trim()
        val inputPassword = login_password.text.toString().trim()
        NetworkMethods.doLogin(inputUserName,MD5Util.MD5(inputPassword),ROM,OSVersion,OSType,object :Observer<LoginBean>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: LoginBean) {
                // A nonzero ret means the server refused the login, and its msg is shown under the
                // form.
                if(t.ret!=0){
                    mDialog.dismiss()
                    tv_login_cue.text=t.msg
                }else{
                    mDialog.dismiss()
                    SPUtil.put(this@LoginActivity,"TOKEN",t.data.token)
                    SPUtil.put(this@LoginActivity,"USERNAME",inputUserName)
                    // Stores the plain trimmed password rather than the hash, because onResume
                    // compares it with what it puts back in the field.
                    SPUtil.put(this@LoginActivity,"PASSWORD",inputPassword)
                    // A missing HAS_FIRSTLOGIN reads as true, so only the first successful login
                    // after install goes to the bind guide, and that branch then clears the flag.
                    val flag=SPUtil.get(this@LoginActivity,"HAS_FIRSTLOGIN",true)as Boolean
                    if(flag){
                        SPUtil.put(this@LoginActivity,"HAS_FIRSTLOGIN",false)
                        ARouter.getInstance().build("/guide/bindBle").navigation()
                        finish()
                    }else{
                        ARouter.getInstance().build("/main/switchDevice").navigation()
                        finish()
                    }
                }
                Log.e("st",t.msg)
            }

            // Every request failure, whatever its cause, is reported to the user as a missing
            // network.
            override fun onError(e: Throwable) {
                mDialog.dismiss()
                tv_login_cue.text=getString(R.string.no_network_top)
                Log.e("st",e.message ?: "")
            }

        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // logged out (token dialog, account safety): close the screens under the login screen
        if (intent.getStringExtra("key") == "logout") ActivityCollector.finishAll()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        SPUtil.put(this,"HAVE_ADD_MSG",true)
        // Saves the current time in milliseconds under SELECTED_TIME each time this screen is
        // created.
        SPUtil.put(this,"SELECTED_TIME",System.currentTimeMillis())
        OSType="android"
        // Build.VERSION.SDK holds the API level as a string.
        OSVersion=Build.VERSION.SDK
        ROM=Build.MANUFACTURER+" -> "+Build.MODEL
    }

    private fun initView() {
        username = SPUtil.get(this, "USERNAME", "") as String
        password = SPUtil.get(this, "PASSWORD", "") as String
        btn_login.setOnClickListener(this)
        tv_findPassword.setOnClickListener(this)
        login_register.setOnClickListener(this)
        language_setting.setOnClickListener(this)
        login_username.addTextChangedListener(this)
        login_password.addTextChangedListener(this)
        manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mDialog= ProgressDialog(this)
        mDialog.setTitle(getString(R.string.login))
        mDialog.setMessage(getString(R.string.login))
    }

    // A touch that reaches the activity while a view has focus hides the soft keyboard.
    // HIDE_NOT_ALWAYS does not hide a keyboard that the user opened explicitly.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val v: View? = currentFocus
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN && v != null) {
            if (v.windowToken != null) {
                if (manager != null) {
                    manager!!.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    // The back key goes to the two-press exit. Every key returns false without calling the
    // superclass.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    private fun exitBy2Click() {
        if (isExit!!) {
            // Closes the Bluetooth GATT connection before finishing all collected activities and
            // ending the process.
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        } else {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val timer = Timer()
            // The reset runs on the Timer's own thread, not the main thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        }
    }


}
