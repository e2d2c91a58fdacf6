/*
 * Shows and edits the signed-in user's profile (nickname, sex, birthday, area and avatar), reading
 * each value from SPUtil preferences and writing it back there before updateBaseInfo sends the
 * whole set to the server with BaseInfoPut. Each editable row first checks isOpenNetwork, then
 * opens a dialog or wheel, and its result updates the row text, the preference and the remote
 * profile in that order. An avatar change runs through onActivityResult: the camera or gallery
 * image goes to the system crop activity, and its small.png output is uploaded by upAvatar, which
 * saves the profile again on success. The same callback handles QR scan results by opening http
 * URLs in UserUseClauseWebActivity, appending the stored email and token only for https hosts
 * under pelrorix.com.
 */
package com.pelrorix.module_setting

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.ActionSheetDialog
import com.pelrorix.module_utils.CustomizeView.CustomAlertDialog
import com.pelrorix.module_utils.CustomizeView.EditTextWithDeleteIcon
import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressDtailsEntity
import com.pelrorix.module_utils.CustomizeView.wheelCityView.ChooseAddressWheel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.JsonUtil
import com.pelrorix.module_utils.CustomizeView.wheelCityView.OnAddressChangeListener
import com.pelrorix.module_utils.CustomizeView.wheelCityView.Utils
import com.pelrorix.module_utils.CustomizeView.wheelview.ScreenInfo
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelMain
import com.pelrorix.module_utils.utils.SPUtil
import com.uuzuche.lib_zxing.activity.CaptureActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_person_setting.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PersonSettingActivity : BaseActivity() {
    /**
     * Sent as the "key" extra to UserUseClauseWebActivity, not used as a request code, although
     * its value matches SCAN_QRCODE.
     */
    private val ZXING_RESULT_ACTIVITY = 4
    private val NULL = -1
    private val ERR = 1
    private val PHOTO_FILE_NAME = "avatar_photo.jpg"
    /**
     * Camera output file at the external storage root; onActivityResult reassigns it to the
     * cropped small.png, so later camera captures target that file instead.
     */
    private lateinit var image: File
    private lateinit var avatar : String
    private lateinit var name: String
    private var chooseAddressWheel: ChooseAddressWheel? = null
    /**
     * 0 means male and 1 means female, matching both the display in initView and the choices in
     * showChooseSexDialog.
     */
    private var sex: Int = 0
    /**
     * Parsed from the address.txt asset; its country list is used both to resolve the stored city
     * code to a name and to fill the address wheel.
     */
    private lateinit var model: AddressDtailsEntity
    private lateinit var  city:String
    private var address_location: String? = null
    private lateinit var birthday: String
    /**
     * The stored CITY preference is this type code, while city holds the localized display name
     * shown in the row.
     */
    private lateinit var cityType: String
    private lateinit var wheelMain: WheelMain
    /**
     * Request codes 1 to 4 (with SCAN_QRCODE) are distinct, so onActivityResult can tell which
     * launched activity is answering.
     */
    private val CAMERA_REQUEST_CODE = 0x01
    private val GALLERY_REQUEST_CODE = 0x02
    private val CROP_REQUEST_CODE = 0x03
    private val SCAN_QRCODE = 4
    /**
     * Always points at small.png at the external storage root, where the crop activity is asked to
     * write its output.
     */
    private var avatarUri: Uri? = null
    private var SUCCESS: Int = 0

    private lateinit var mDialog: ProgressDialog

    /**
     * One instance is reused for every save; updateBaseInfo refills all its fields from
     * preferences first, so an edit to one field never sends stale values for the others.
     */
    lateinit var baseInfo: BaseInfoPutDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_setting)

        initView()
        // mDialog must exist before any updateBaseInfo call; those calls only come from listeners
        // set in initView, which fire after onCreate has returned.
        initDialog()


    }

    private fun initView() {
        model = JsonUtil.parseJson(Utils.readAsset(this, "address.txt"), AddressDtailsEntity::class.java)

        name = SPUtil.get(this, "NICKNAME", "") as String
        avatar =  SPUtil.get(this, "AVATAR", "") as String
        birthday =  SPUtil.get(this, "BIRTHDAY", "") as String
        cityType =  SPUtil.get(this, "CITY", "") as String


        // Takes the last country entry whose type equals the stored code and localizes it with the
        // activity's language; with no match the row shows an empty string.
        city = model.country.lastOrNull { it.type == cityType }?.getName(this.language) ?: ""


        // Defaults to 0, so a user with no stored SEX is shown as male.
        sex = SPUtil.get(this, "SEX", 0) as Int


        image = File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)

        person_setting_name.textViewRight.text = name
        person_setting_birthday.textViewRight.text = birthday
        person_setting_area.textViewRight.text = city
        // Any value other than 0 is displayed as female.
        if (sex == 0) {
            person_setting_sex.textViewRight.text = getString(R.string.male)
        } else {
            person_setting_sex.textViewRight.text = getString(R.string.female)
        }

        // Network availability is checked on every click rather than once at load, so a row stays
        // disabled only while the device is offline.
        person_setting_name.setOnClickListener {
            if (isOpenNetwork())
                showNameDialog()
            else
                Toast.makeText(this,R.string.no_network_top,Toast.LENGTH_SHORT).show()
        } //修改名字

        person_setting_sex.setOnClickListener {
            if (isOpenNetwork())
                showChooseSexDialog()
            else
                Toast.makeText(this,R.string.no_network_top,Toast.LENGTH_SHORT).show()
        }//修改性别

        person_setting_area.setOnClickListener {
            if (isOpenNetwork()) {
                // The wheel is rebuilt on each click, and initWheel must come before initCityData
                // because the latter dereferences chooseAddressWheel with !!.
                initWheel()
                initCityData()
                chooseAddressWheel!!.show(person_setting_area)
            }
            else
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
        }//修改地区

        person_setting_avatar.setOnClickListener {
            if (isOpenNetwork())
                showCameraDialog()
            else
                Toast.makeText(this,R.string.no_network_top,Toast.LENGTH_SHORT).show()
        }//修改头像

        person_setting_birthday.setOnClickListener {
            if (isOpenNetwork())
                showDateDialog()
            else
                Toast.makeText(this,R.string.no_network_top,Toast.LENGTH_SHORT).show()
        }//修改生日

        person_setting_back.setOnClickListener { finish() }
        person_setting_safe.setOnClickListener { intent2Activity(AccountSafeActivity::class.java) }//账户安全

        common_problem.setOnClickListener { intent2Activity(CommonProblemActivity::class.java) }//常见问题

        about_pelrorix.setOnClickListener { intent2Activity(AboutPelrorixActivity::class.java) }

        language_setting.setOnClickListener {
            ARouter.getInstance().build("/setting/language").withInt("type",1).navigation()
        }//语言设置

        // Glide's into(200, 200).get() blocks until the bitmap is decoded, so it runs on a
        // background thread, and only the view update goes back to the UI thread.
        doAsync {
            val avatarIcon: Bitmap = Glide.with(this@PersonSettingActivity)
                    .load(avatar)
                    .asBitmap()
                    .into(200, 200)
                    .get()

            uiThread {
                person_setting_avatar.imgIcon.setImageBitmap(avatarIcon)
            }
        }

        baseInfo = BaseInfoPutDao()

        person_service.setOnClickListener {
            // Only checks the camera permission; without it the scanner is not opened and no
            // permission request is made.
            if (hasPermission(this)) {
                val intent = Intent(this, CaptureActivity::class.java)
                startActivityForResult(intent, SCAN_QRCODE)
            } else {
                Toast.makeText(this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initDialog() {
        mDialog = ProgressDialog(this)
        mDialog.setMessage(getString(R.string.loading))
    }

    //修改性别
    private fun showChooseSexDialog(){
        // Cancelling is disabled, so the sheet closes only by picking a sex; each choice updates
        // the row, the SEX preference and then the server.
        ActionSheetDialog(this@PersonSettingActivity).builder()
            .setTitle(getString(R.string.gender))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addSheetItem(getString(R.string.male), ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    person_setting_sex.textViewRight.text = getString(R.string.male)
                    sex = 0
                    SPUtil.put(this, "SEX", sex)
                    updateBaseInfo()
                })
            .addSheetItem(getString(R.string.female), ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    person_setting_sex.textViewRight.text = getString(R.string.female)
                    sex = 1
                    SPUtil.put(this, "SEX", sex)
                    updateBaseInfo()
                })
            .show()
    }

    //修改头像
    private fun showCameraDialog(){
        ActionSheetDialog(this@PersonSettingActivity).builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .addSheetItem(getString(R.string.change_avatar_take_picture), ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)//上传头像
                    // Without mounted external storage no EXTRA_OUTPUT is set, and
                    // onActivityResult then shows the no_sdcard toast instead of cropping.
                    if (hasSdcard()) {
                        var imageUri: Uri?=null

                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                            imageUri= FileProvider.getUriForFile(this,
                                    "com.pelrorix.international.fileprovider",image)
                        else
                            imageUri= Uri.fromFile(image)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    }

                    startActivityForResult(intent, CAMERA_REQUEST_CODE)

                })
            .addSheetItem(getString(R.string.change_avatar_choose),ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    // Lets the user pick any image; the result URI comes back under
                    // GALLERY_REQUEST_CODE.
                    var intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"

                    startActivityForResult(intent, GALLERY_REQUEST_CODE)
                })
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAMERA_REQUEST_CODE) {// 当选择拍照时调用相机

            if (hasSdcard()) {
                // Only an explicit cancel stops the flow; any other result code goes on to crop
                // the file at image.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return  // 如果返回码出错直接返回
                }

                // Crops from a file URI of image even when the camera was given a FileProvider
                // URI, since both name the same file.
                startImageZoom(Uri.fromFile(image))
            } else {
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                        .show()
            }
        }
        else if ( requestCode == GALLERY_REQUEST_CODE) {// 当选择从本地获取图片时

            // The gallery returns no data when the user backs out without choosing.
            if(data == null) // 如果用户没有选择图片返回
                return

            val uri = data.data
            // The picked image is first copied to picture/ble.png so the crop activity gets a file
            // URI; if that copy fails, startImageZoom receives null.
            startImageZoom(convertUri(uri))
        }
        else if(requestCode ==CROP_REQUEST_CODE){ //当选择剪裁图片后
            // A missing data Intent ends the flow here even when the crop reports success.
            if (data == null) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {// 保存图片
                val photo = Environment.getExternalStorageDirectory()
                // Rebuilt the same way as in startImageZoom, so it names the file the crop
                // activity was told to write.
                avatarUri = Uri.parse("file:///"+photo.path +"/small.png")
                avatarUri?.let {
                    image = File(URI(it.toString()))
                    //上传头像
                    upAvatar(image)
                }
            }
        }
        else if(requestCode == SCAN_QRCODE){
            if (data != null){
                val bundle = data.extras
                if (bundle == null) {
                    return
                }
                // result_type 1 carries decoded text in result_string; type 2 is treated as a
                // failed scan.
                if (bundle.getInt("result_type") == 1) {
                    val result = bundle.getString("result_string")
                    Log.e("onActivityResult",bundle.getString("result_string"))
                    // The text must match the web URL pattern and start with "http" (which also
                    // covers https), otherwise the scan error toast is shown.
                    if (Patterns.WEB_URL.matcher(result).matches()){
                        //如果url是合法的
                        if (result.startsWith("http")){
                            if (isPelrorixHost(result)) {
                                val token = (if (result.contains("?")) "&" else "?") + "email=" + SPUtil.get(this,"USERNAME","").toString() + "&token=" + SPUtil.get(this,"TOKEN","")
                                val intent = Intent(this@PersonSettingActivity, UserUseClauseWebActivity::class.java)
                                intent.putExtra("key",ZXING_RESULT_ACTIVITY)
                                Log.e("pelrorix", result)
                                intent.putExtra("url", result + token)
                                startActivity(intent)
                            }
                            else {
                                val intent = Intent(this@PersonSettingActivity, UserUseClauseWebActivity::class.java)
                                intent.putExtra("key",ZXING_RESULT_ACTIVITY)
                                intent.putExtra("url", result)
                                startActivity(intent)
                            }
                            // The settings screen closes after any accepted URL has been opened,
                            // trusted host or not.
                            finish()
                        }
                        else
                            Toast.makeText(this, getString(R.string.scan_barcode_err), Toast.LENGTH_LONG).show()
                    }
                    else
                        Toast.makeText(this, getString(R.string.scan_barcode_err), Toast.LENGTH_LONG).show()


                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, getString(R.string.scan_barcode_err), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Asks the system crop activity for a square crop (32:32 equals 1:1) scaled to 200 by 200 and
     * written as PNG to small.png; the answer comes back under CROP_REQUEST_CODE.
     */
    private fun startImageZoom(uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 32)
        intent.putExtra("aspectY", 32)

        // outputX , outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        val photo = Environment.getExternalStorageDirectory()
        avatarUri = Uri.parse("file:///"+photo.path +"/small.png")
        Log.e("startImageZoom",avatarUri.toString())

        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())

        startActivityForResult(intent, CROP_REQUEST_CODE)
    }

    /**
     * Decodes the picked image and saves it through saveBitmap. Any failure (a null stream via !!,
     * an undecodable image, or a write error) ends with a null result.
     */
    private fun convertUri(uri: Uri): Uri?{
        var uri: Uri? = uri
        try {
            val inputStream = contentResolver.openInputStream(uri)
            val bm = BitmapFactory.decodeStream(inputStream)
            inputStream!!.close()

            uri = saveBitmap(bm)
        } catch (e: Exception) {
            uri = null
            e.printStackTrace()
        }

        return uri
    }

    /**
     * Writes the bitmap as PNG to picture/ble.png under external storage, overwriting the previous
     * copy each time, and returns its file URI or null when writing fails.
     */
    private fun saveBitmap(bm: Bitmap): Uri? {
        val tmpDir = File(Environment.getExternalStorageDirectory().toString() + "/picture")
        // mkdir creates only this one directory level, which is enough because the external
        // storage root already exists when it is mounted.
        if (!tmpDir.exists()) {
            tmpDir.mkdir()
        }
        val img = File(tmpDir.absolutePath + "/ble.png")
        var uri: Uri?
        try {
            val fos = FileOutputStream(img)
            // The quality argument of 100 has no effect for lossless PNG.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            uri = Uri.fromFile(img)
        } catch (e: Exception) {
            uri = null
            e.printStackTrace()
        }

        return uri
    }

    /**
     * Uploads the file as the multipart field "file" named small.png. A ret of 0 means success:
     * the returned avatar URL goes into baseInfo and the AVATAR preference, the icon is reloaded
     * from it and the full profile is saved. Any other ret shows the failure toast with the server
     * message.
     */
    private fun upAvatar(file: File) {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        val body = MultipartBody.Part.createFormData("file", "small.png", requestBody)
        NetworkMethods.AvatarPost(body,
            object :Observer<AvatarPostBean>{
                override fun onError(e: Throwable) {
                    Toast.makeText(this@PersonSettingActivity,getString(R.string.avatar_save_failed),Toast.LENGTH_LONG).show()
                }

                override fun onNext(t: AvatarPostBean) {

                    if (t.ret != 0){
                        Toast.makeText(this@PersonSettingActivity,getString(R.string.avatar_save_failed)+t.msg,Toast.LENGTH_LONG).show()
                    }else {
                        // updateBaseInfo later sets the avatar again from the AVATAR preference,
                        // which holds the same URL by then.
                        baseInfo.setAvatar(t.getData().avatar)
                        SPUtil.put(this@PersonSettingActivity, "AVATAR", t.getData().avatar)

                        doAsync {
                            val avatarIcon: Bitmap = Glide.with(this@PersonSettingActivity)
                                    .load(t.getData().avatar)
                                    .asBitmap()
                                    .into(200, 200)
                                    .get()

                            uiThread {
                                person_setting_avatar.getImgIcon().setImageBitmap(avatarIcon)
                            }
                        }

                        //保存资料
                        updateBaseInfo()

                    }

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
        })

    }

    //修改名字
    private fun showNameDialog(){
        val view = LayoutInflater.from(this).inflate(R.layout.person_setting_name_layout, null)
        val nameEditText = view.findViewById<View>(R.id.editText_name) as EditTextWithDeleteIcon

        CustomAlertDialog(this).builder()
                .setTitle(getString(R.string.person_name))
                .setView(view)
                .setNegativeButton(getString(R.string.cancel)) { }
                .setPositiveButton(getString(R.string.save)
                ) {
                    var nameEdittext = nameEditText.text.toString()
                    nameEdittext = nameEdittext.trim()
                    // A name that is blank after trimming only gets a toast, and neither the
                    // preference nor the server is touched.
                    if (nameEdittext == ""){
                        Toast.makeText(this, getString(R.string.save), Toast.LENGTH_SHORT).show()
                    }else {
                        name = nameEdittext
                        SPUtil.put(this, "NICKNAME", name)
                        updateBaseInfo()
                        // The row and preference change before the server answers, and a failed
                        // save does not revert them.
                        person_setting_name.textViewRight.text = nameEdittext
                    }
                }
                .show()
    }

    /**
     * Copies all five profile preferences into baseInfo, shows the progress dialog, and PUTs the
     * profile with the stored username and token. Both onNext and onError dismiss the dialog; an
     * error adds no message, while onNext toasts the server message for a non-zero ret or a
     * success notice.
     */
    internal fun updateBaseInfo(){

        baseInfo.setName( SPUtil.get(this, "NICKNAME", "") as String)
        baseInfo.setAvatar( SPUtil.get(this, "AVATAR", "") as String)
        baseInfo.setBirthday( SPUtil.get(this, "BIRTHDAY", "") as String)
        baseInfo.setCity( SPUtil.get(this, "CITY", "") as String)
        baseInfo.setSex( SPUtil.get(this, "SEX", 0) as Int)

        mDialog.show()
        NetworkMethods.BaseInfoPut( SPUtil.get(this,"USERNAME","") as String,
                SPUtil.get(this,"TOKEN","").toString(),baseInfo,object : Observer<BaseInfoPutBean>{
            override fun onNext(t: BaseInfoPutBean) {
                mDialog.dismiss()
                if (t.ret != 0){
                    Toast.makeText(this@PersonSettingActivity,t.msg,Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this@PersonSettingActivity,getString(R.string.save_success),Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(e: Throwable) {
                mDialog.dismiss()
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

        })


    }
    private fun initWheel(){
        chooseAddressWheel = ChooseAddressWheel(this,language)
        // The listener gets a display text and a type code; the row shows the text, while the CITY
        // preference stores the code that initView later resolves back through the model.
        chooseAddressWheel!!.setOnAddressChangeListener(OnAddressChangeListener { address, addressLocation ->
            person_setting_area.textViewRight.text = ""+address
            city = ""+address
            cityType = addressLocation
            SPUtil.put(this@PersonSettingActivity,"CITY",cityType)
            updateBaseInfo()

        })
    }

    private fun initCityData(){
        // Pre-selects the first entry's type, so the country list is expected to be non-empty.
        if (model.country != null){
            chooseAddressWheel!!.setProvince(model.country)
            chooseAddressWheel!!.defaultValue(model.country.get(0).type)
        }

    }

    private fun hasSdcard():Boolean{
        // MEDIA_MOUNTED means mounted with read and write access; read-only media count as absent.
        return  Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    }

    /**
     * The picker always starts at today's date, not at the stored birthday. Saving writes the
     * wheel's trimmed time text to the row, the BIRTHDAY preference and the server.
     */
    private fun showDateDialog(){

        val view = LayoutInflater.from(this).inflate(R.layout.timepicker, null)
        val screenInfo = ScreenInfo(this)
        wheelMain = WheelMain(view)
        wheelMain.screenheight = screenInfo.height
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (January is 0) and is passed to initDateTimePicker
        // unchanged.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)

        wheelMain.initDateTimePicker(year,month,day)//初始当前日期

        CustomAlertDialog(this).builder()
                .setTitle(getString(R.string.person_birthday))
                .setView(view)
                .setNegativeButton(getString(R.string.cancel)) { }
                .setPositiveButton(getString(R.string.save)
                ) {
                   person_setting_birthday.textViewRight.text = wheelMain.time.trim()
                   SPUtil.put(this,"BIRTHDAY",wheelMain.time.trim())
                    //远程保存
                    updateBaseInfo()
                }
                .show()
    }


    private fun isPelrorixHost(url: String): Boolean {
        val host = Uri.parse(url).host?.toLowerCase() ?: return false
        val labels = host.trimEnd('.').split(".")
        return url.startsWith("https://", true) && labels.size >= 2 && labels[labels.size - 2] == "pelrorix" && labels.last() == "com"
    }

    private fun hasPermission(context: Context): Boolean {
        // checkCallingOrSelfPermission reports whether this process already holds CAMERA; it never
        // prompts the user.
        val permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

}
