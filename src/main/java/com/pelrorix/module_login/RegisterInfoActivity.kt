/*
 * Collects the profile details a user gives after signing up (name, sex, birth date, area and
 * avatar) and sends them to the server. The birth, sex and area fields take no typing; tapping or
 * focusing one opens a picker dialog that writes its choice back into the field. The avatar goes
 * from the camera or gallery through a crop activity that writes a PNG to external storage, and
 * that file is then uploaded. The upload callback and finishRegister both fill the shared baseInfo
 * object. finishRegister validates the fields in order, sends baseInfo with the stored token, and
 * on success marks the profile as added and returns to LoginActivity.
 */
package com.pelrorix.module_login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.ActionSheetDialog
import com.pelrorix.module_utils.CustomizeView.CustomAlertDialog
import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressDtailsEntity
import com.pelrorix.module_utils.CustomizeView.wheelCityView.ChooseAddressWheel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.JsonUtil
import com.pelrorix.module_utils.CustomizeView.wheelCityView.Utils
import com.pelrorix.module_utils.CustomizeView.wheelview.ScreenInfo
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelMain
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_register_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as its own click listener, so every clickable view registered in initView is dispatched
 * through onClick by view id.
 */
class RegisterInfoActivity : BaseActivity(),View.OnClickListener{
    /**
     * These three request codes are the only way onActivityResult tells camera, gallery and crop
     * results apart, so they must stay distinct.
     */
    private val CAMERA_REQUEST_CODE = 1
    private val GALLERY_REQUEST_CODE = 2 //相冊選取
    private val CROP_REQUEST_CODE = 3 //圖片剪切結果碼
    /**
     * Created in onCreate. upAvatar sets only the avatar and finishRegister sets the rest, so the
     * avatar is sent only if its upload succeeded before the user submits.
     */
    lateinit var baseInfo:BaseInfoPutDao
    /**
     * Looked up once in onCreate and used by onTouchEvent to hide the soft keyboard.
     */
    private var manager: InputMethodManager? = null
    /**
     * These codes must match what CheckUtil.checkSex returns, because checkUserSex hands its
     * result back unchanged and finishRegister compares every check against SUCCESS.
     */
    private var SUCCESS = 0
    /**
     * NULL marks an empty field and ERR an invalid one. checkUserSex compares the value from
     * CheckUtil.checkSex against both.
     */
    private val NULL = -1
    private val ERR = 1
    private var name: String? = null
    private var sex = 0
    private var birth: String? = null
    private var area: String? = null
    private var address_location: String? = null
    private var image: String? = null
    private val PHOTO_FILE_NAME = "avatar_photo.jpg"
    private var avatarUri: Uri? = null    //圖片資訊
    /**
     * Starts as the camera output file set in initView. The crop branch of onActivityResult later
     * points it at the cropped small.png.
     */
    private lateinit var avatar:File
    private lateinit var mDialog:ProgressDialog
    private lateinit var wheelMain: WheelMain
    private var chooseAddressWheel: ChooseAddressWheel? = null
    /**
     * Assigned in the address wheel listener (and kept across a recreation) and read in
     * finishRegister, so the area must be picked through the wheel before submitting.
     */
    private lateinit var areaType:String
    override fun onClick(v: View?) {
        v?.let {
            when(v.id){
                R.id.register_change_img -> {
                    showCameraDialog()
                }
                R.id.register_data_birth -> {
                    showDateDialog()
                }
                R.id.register_data_sex -> {
                    showChooseSexDialog()
                }
                // A new wheel is built and filled from the asset on every tap, so no selection
                // state carries over between openings.
                R.id.register_data_area -> {
                    initWheel()
                    initCityData()
                    Utils.hideKeyBoard(this)
                    chooseAddressWheel!!.show(v)

                }
                R.id.btn_finish_register -> {
                   // Without a network only the cue text changes and nothing is validated or sent.
                   if (isOpenNetwork()){
                       finishRegister()
                   }else{
                       tv_register_data_cue.setText(R.string.no_network_top)
                   }

                }
            }


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView because the synthetic view properties resolve
        // against it.
        setContentView(R.layout.activity_register_info)
        manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initDialog()
        initView()
        baseInfo = BaseInfoPutDao()
        // Restores the area code picked before a recreation; otherwise it stays uninitialized
        // until the wheel listener runs.
        savedInstanceState?.getString("areaType")?.let { areaType = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reading an unset lateinit property throws, so the value is saved only once the wheel has
        // assigned it.
        if (::areaType.isInitialized) outState.putString("areaType", areaType)
    }

    override fun onResume() {
        super.onResume()
        //显示刚才修改后的图片
        val sdcardPath = Environment.getExternalStorageDirectory()
        // Reads the same small.png path that startImageZoom sets as crop output, so a cropped
        // avatar reappears each time the screen resumes.
        avatarUri = Uri.parse("file:///" + sdcardPath.path + "/small.png")
        try {
            val bitmap = contentResolver.openInputStream(avatarUri).use { BitmapFactory.decodeStream(it) }
            bitmap?.let {
                register_user_img.setImageBitmap(bitmap)//显示图片
                register_user_img.visibility = View.VISIBLE
                img_register_icon.visibility = View.GONE
            }?: let {
                register_user_img.visibility = View.GONE
                img_register_icon.visibility = View.VISIBLE
            }

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            register_user_img.visibility = View.GONE
            img_register_icon.visibility = View.VISIBLE
        }
    }
    private fun initView(){
        register_change_img.setOnClickListener(this)
        register_data_birth.setOnClickListener(this)
        // The camera writes here when storage is mounted, and the camera branch of
        // onActivityResult reads from the same file.
        avatar = File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)
        // TYPE_NULL keeps the keyboard from opening on this field. The focus listener below opens
        // the date dialog, so reaching the field by focus also opens the picker.
        register_data_birth.setInputType(InputType.TYPE_NULL)
        register_data_birth.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus){
                    showDateDialog()
                }
            }
        })
        register_data_area.setOnClickListener(this)
        register_data_area.setInputType(InputType.TYPE_NULL)
        register_data_area.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus){
                    initWheel()
                    initCityData()
                    Utils.hideKeyBoard(this@RegisterInfoActivity)
                    chooseAddressWheel!!.show(v)
                }
            }
        })
        register_data_sex.setOnClickListener(this)
        register_data_sex.setInputType(InputType.TYPE_NULL)
        register_data_sex.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus){
                    showChooseSexDialog()
                }
            }
        })
        btn_finish_register.setOnClickListener(this)
    }

    private fun showCameraDialog() {
        ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.change_avatar_take_picture), ActionSheetDialog.SheetItemColor.Blue,
                        object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // 判断存储卡是否可以用，可用进行存储
                                if (hasSdcard()) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(avatar))
                                }
                                startActivityForResult(intent, CAMERA_REQUEST_CODE)
                            }
                        })
                .addSheetItem(getString(R.string.change_avatar_choose), ActionSheetDialog.SheetItemColor.Blue,
                        object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                //从相冊中去獲取
                                val intent = Intent(Intent.ACTION_PICK)
                                intent.setType("image/*")
                                startActivityForResult(intent, GALLERY_REQUEST_CODE)
                            }
                        }).show()
    }
    private fun finishRegister(){
        area = register_data_area.text.toString().trim()
        birth = register_data_birth.text.toString().trim()
        // The && chain stops at the first check that fails, so only that check's message stays in
        // the cue. Each passing check clears the cue. For example, an empty name returns -1, and
        // sex, birth and area are never checked.
        if (checkUserName() == SUCCESS &&
                checkUserSex() == SUCCESS &&
                checkUserBirth() == SUCCESS &&
                checkUserArea() == SUCCESS) {
            // birth and name are non-null here because checkUserBirth and checkUserName assign
            // them before returning SUCCESS.
            baseInfo.setBirthday(birth!!)
            baseInfo.setName(name!!)
            baseInfo.setCity(areaType)
            baseInfo.setSex(sex)
            mDialog.show()
            // The token is read from the "USERNAME" key and defaults to an empty string when
            // nothing is stored.
            val token = SPUtil.get(this, "USERNAME", "") as String
            NetworkMethods.BaseInfoPut(token,"token",baseInfo,object :Observer<BaseInfoPutBean>{
                override fun onNext(payload: BaseInfoPutBean) {
                    mDialog.dismiss()
                    // A non-zero ret shows the server message and leaves the user here. Zero
                    // stores HAVE_ADD_MSG as true and goes to LoginActivity through
                    // intent2ActivityClear.
                    if (payload.getRet() != 0) {
                        tv_register_data_cue.setText(payload.getMsg())
                    }else{
                        SPUtil.put(this@RegisterInfoActivity,"HAVE_ADD_MSG",true)
                        intent2ActivityClear(LoginActivity::class.java)
                    }
                }

                // Only the progress dialog is dismissed and the error logged, so the cue text is
                // left as it was.
                override fun onError(e: Throwable) {
                    mDialog.dismiss()
                    Log.e("st","finishRegister${e.message}")

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

            })
        }


    }

    private fun initCityData() {
        //解析
        val addressDtailsEntity = JsonUtil.parseJson(Utils.readAsset(this, "address.txt"), AddressDtailsEntity::class.java)
        addressDtailsEntity?.let {
            if (addressDtailsEntity.country!= null) {
                chooseAddressWheel!!.setProvince(addressDtailsEntity.country)
                // The wheel's default is the type of the first country entry.
                chooseAddressWheel!!.defaultValue(addressDtailsEntity.country!!.get(0).type)
            }
        }
    }

    private fun showChooseSexDialog(){
        // The dialog cannot be cancelled by the back button or an outside tap, so the user must
        // choose one of the two items.
        ActionSheetDialog(this)
                .builder()
                .setTitle(getString(R.string.gender))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.male), ActionSheetDialog.SheetItemColor.Blue,
                        object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                register_data_sex.setText(getString(R.string.male))
                                // 0 is male and 1 is female, the same mapping checkUserSex
                                // applies.
                                sex = 0
                                register_data_sex.setSelection(1)
                            }
                        })
                .addSheetItem(getString(R.string.female), ActionSheetDialog.SheetItemColor.Blue,
                        object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                register_data_sex.setText(getString(R.string.female))
                                sex = 1
                                register_data_sex.setSelection(1)
                            }
                        }).show()

    }

    /**
     * The activity only receives touches that no view consumed, so tapping empty space on
     * ACTION_DOWN hides the keyboard for the focused view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //如果事件为ACTION_DOWN而且获得焦点的控件
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
            if (getCurrentFocus()!!.getWindowToken() != null && manager != null) {
                //强制键盘消失
                manager!!.hideSoftInputFromWindow(getCurrentFocus()!!.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.onTouchEvent(event)
    }
    /**
     * Title and message are set once. finishRegister shows the dialog, and both its callbacks that
     * run dismiss it.
     */
    private fun initDialog(){
        mDialog =  ProgressDialog(this);
        mDialog.setTitle(getString(R.string.register));
        mDialog.setMessage(getString(R.string.loading));
    }
    private fun initWheel(){
        // getLanguage() is passed to the wheel on creation, so each new wheel follows the current
        // language setting.
        chooseAddressWheel = ChooseAddressWheel(this, getLanguage())
        // The listener fills the field, puts the cursor at the end and records both the display
        // name in area and the code in areaType. finishRegister sends only areaType as the city.
        chooseAddressWheel!!.setOnAddressChangeListener { province, areaTypes ->
            register_data_area.setText("" + province)
            register_data_area.setSelection(("" + province).length)
            area = ""+province
            areaType = areaTypes
        }
    }
    private fun showDateDialog(){
        val inflater = LayoutInflater.from(this)
        val timepickerview = inflater.inflate(R.layout.timepicker, null)
        val screenInfo = ScreenInfo(this)
        wheelMain = WheelMain(timepickerview)
        // The wheel receives the screen height from ScreenInfo before the picker is initialised.
        wheelMain.screenheight = screenInfo.height

        val calendar = Calendar.getInstance()
        // The picker starts at today's date. Calendar.MONTH is zero-based and is passed on
        // unchanged.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        wheelMain.initDateTimePicker(year, month, day)
        val dialog = CustomAlertDialog(this).builder().setTitle(getString(R.string.person_birthday)).setView(timepickerview).setNegativeButton(getString(R.string.cancel)) {

        }
        // Save writes the wheel's trimmed time text into the field and moves the cursor to its
        // end. Cancel leaves the field unchanged.
        dialog.setPositiveButton(getString(R.string.save), View.OnClickListener {
            register_data_birth.setText(wheelMain.time!!.trim())
            register_data_birth.setSelection(wheelMain.time!!.trim().length)
        })
        dialog.show()

    }
    private fun hasSdcard(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only MEDIA_MOUNTED counts as usable storage; read-only or missing states return false.
        return if (state == Environment.MEDIA_MOUNTED) {
            true
        } else {
            false
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Camera result: the photo in avatar is sent to cropping. Gallery result: the picked image
        // is first copied through convertUri. Crop result: the file is uploaded and displayed.
        if (requestCode == CAMERA_REQUEST_CODE) {   //訪問相機
            if (hasSdcard()) {
                // A cancelled capture returns before cropping, so no crop activity starts for a
                // photo that was not taken.
                if (resultCode == Activity.RESULT_CANCELED) return
                Log.e("avatarUri", requestCode.toString() + "")
                val uri = Uri.fromFile(avatar)
                startImageZoom(uri)
            } else {
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {  //訪問相冊
            if (data == null) return
            val originalUri = data.data  //獲取圖片的路徑
            // convertUri returns null on any failure, and startImageZoom accepts a null Uri.
            startImageZoom(convertUri(originalUri!!))
        } else if (requestCode == CROP_REQUEST_CODE) {  //剪切結果
            if (data == null) return
            //保存剪切的圖片並顯示
            val sdcardPath = Environment.getExternalStorageDirectory()
            avatarUri = Uri.parse("file:///" + sdcardPath.path + "/small.png")
            // avatar now names the cropped small.png, the file that is uploaded.
            avatar = File(URI(avatarUri.toString()))
            // The upload starts before the bitmap is decoded here, and its result arrives later in
            // the callbacks of upAvatar.
            upAvatar(avatar)
            try {
                // If decoding yields null, the method returns and the current image view is left
                // as it was.
                val bitmap = contentResolver.openInputStream(avatarUri).use { BitmapFactory.decodeStream(it) } ?: return//設為圖片
                Log.e("size",bitmap.width.toString()+"-----"+bitmap.height)
                register_user_img.setImageBitmap(bitmap)//顯示圖片
                img_register_icon.visibility = View.GONE

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

         }
    }

    private fun upAvatar(file: File){
        val photo = RequestBody.create(MediaType.parse("image/*"), file)
        // The part is sent in the form field "file" with the file name "small.png", whatever the
        // local file is called.
        val body = MultipartBody.Part.createFormData("file", "small.png", photo)
        NetworkMethods.AvatarPost(body,object :Observer<AvatarPostBean>{
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(payload: AvatarPostBean) {
                // Non-zero ret shows a toast with the server message. Zero stores the returned
                // avatar address in baseInfo for finishRegister to send.
                if (payload.ret != 0){
                    Toast.makeText(this@RegisterInfoActivity,getString(R.string.avatar_save_failed)+payload.msg,Toast.LENGTH_LONG).show()
                    Log.e("st avatar",payload.msg)
                }else{
                    baseInfo.setAvatar(payload.data.avatar)
                    Log.e("st avatar",payload.data.avatar)

                }
            }

            override fun onError(e: Throwable) {
                // A failed request only shows a toast, and baseInfo keeps whatever avatar value it
                // had before.
                Toast.makeText(this@RegisterInfoActivity,getString(R.string.avatar_save_failed),Toast.LENGTH_LONG).show()
                e.message?.let {
                    Log.e("upAvatar",e.message!!)
                }
                e.localizedMessage?.let {
                    Log.e("upAvatar",e.localizedMessage!!)
                }

            }

            override fun onComplete() {

            }

        })
    }
    /**
     * 檢查用戶名是否符合要求
     */
    private fun checkUserName(): Int {
        // Whitespace-only input counts as empty because the text is trimmed before the comparison.
        val nameText = register_data_name.text.toString().trim()
        //首先判断用户名是否为空
        if (nameText == "") {
            tv_register_data_cue.setText(R.string.register_data_name_empty)
            return NULL
        } else {
            // The trimmed name is stored in a field so finishRegister can pass it to baseInfo.
            name = register_data_name.text.toString().trim()
            tv_register_data_cue.setText("")
            return SUCCESS
        }
    }

    /**
     * 检查用户性別是否符合要求
     */
    private fun checkUserSex(): Int {
        //首先判断性別
        val sexText = register_data_sex.text.toString()
        // The code from checkSex is returned unchanged, so it must use the same values as NULL,
        // ERR and SUCCESS here.
        val result = CheckUtil.checkSex(sexText)
        if (result == NULL) {
            tv_register_data_cue.setText(R.string.register_sex_empty)
        } else if (result == ERR) {
            tv_register_data_cue.setText(R.string.register_sex_err)
        } else {
            tv_register_data_cue.setText("")
            // sex is re-derived from the field text so it matches the shown label, using either of
            // the two spellings of each choice.
            if (sexText == "女" || sexText == "female") {
                sex = 1
            } else if (sexText == "男" || "male" == sexText) {
                sex = 0
            }

        }

        return result
    }

    /**
     * 检查用户出生年月是否符合要求
     */
    private fun checkUserBirth():Int{
        //首先判断出生年月是否为空
        val birthText = register_data_birth.text.toString()

        // Only emptiness is checked; the date format comes from the wheel in showDateDialog.
        if ("" == birthText.trim()) {
            tv_register_data_cue.setText(R.string.register_data_birth_empty)
            return NULL
        } else {
            birth = register_data_birth.text.toString().trim()
            tv_register_data_cue.setText("")
            return SUCCESS
        }
    }

    /**
     * 检查用户地区是否符合要求
     */
    private fun checkUserArea(): Int {
        //首先判断地区是否为空
        val areaText = register_data_area.text.toString().trim()
        // Only emptiness is checked. The code sent to the server is areaType, which only the wheel
        // listener sets.
        if (areaText != "") {
            area = register_data_area.text.toString().trim()
            tv_register_data_cue.setText("")
            return SUCCESS
        } else {
            tv_register_data_cue.setText(R.string.register_data_area_empty)
            return NULL
        }
    }

    /**
     * 裁剪圖片
     *
     * @param uri
     */
    private fun startImageZoom(uri: Uri?) {
        // Launches a crop activity through the crop action string. The result arrives with
        // CROP_REQUEST_CODE.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        // crop=true是设置在开启的Intent中设置可裁剪的参数
        intent.putExtra("crop", "true")
        // aspectX aspectY是裁剪框宽高的比例
        intent.putExtra("aspectX", 32)
        // An aspect of 32:32 reduces to 1:1, so the crop frame is square and matches the 200 by
        // 200 output below.
        intent.putExtra("aspectY", 32)
        //outputx,outputy是裁剪后的圖片的宽高
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        val sdcardPath = Environment.getExternalStorageDirectory()
        // The crop writes to the same small.png path that onResume and the crop branch of
        // onActivityResult read.
        avatarUri = Uri.parse("file:///" + sdcardPath.path + "/small.png")
        Log.e("avatarUri", avatarUri.toString() + "")
        //保存圖片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri)
        // The enum's toString gives "PNG", matching the .png name of the output file.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        startActivityForResult(intent, CROP_REQUEST_CODE)
    }

    /**
     * 把相冊圖片转化为bitmap並保存
     * @param originalUri
     * @return
     */
    private fun convertUri(originalUri: Uri): Uri? {
        var uri: Uri? = null
        try {
            // Decodes the picked image and saves it through saveBitmap, returning the saved file's
            // Uri. Every catch below turns a failure into a null return.
            val inputStream = contentResolver.openInputStream(originalUri)
            val bitmap = BitmapFactory.decodeStream(inputStream)  //显示圖片
            inputStream.close()
            uri = saveBitmap(bitmap)
        } catch (e: FileNotFoundException) {
            uri = null
            e.printStackTrace()
        } catch (e: IOException) {
            uri = null
            e.printStackTrace()
        } catch (e: Exception) {
            uri = null
            e.printStackTrace()
        }

        return uri
    }

    //保存圖片
    private fun saveBitmap(bm: Bitmap): Uri? {
        //指定我们想要存储文件的地址
        val targetDirPath = File(Environment.getExternalStorageDirectory().toString() + "/picture")
        //判斷指定文件夾是否存在，不存在則创建
        if (!targetDirPath.exists()) {
            targetDirPath.mkdir()
        }
        val saveFile = File(targetDirPath.getAbsolutePath() + "ble.png")
        var uri: Uri? = null
        try {
            val saveImgOut = FileOutputStream(saveFile)
            // compress - 壓縮的意思
            bm.compress(Bitmap.CompressFormat.PNG, 100, saveImgOut)
            saveImgOut.flush()
            saveImgOut.close()
            // The Uri is built only after the stream is flushed and closed, so a write error
            // leaves it null.
            uri = Uri.fromFile(saveFile)
        } catch (e: Exception) {
            e.printStackTrace()
            uri = null
        }
        return uri
    }
}
