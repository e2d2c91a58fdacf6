/*
 * Plays an eye-exercise audio track from a fixed file on external storage, downloading it there
 * first when the file is missing. onCreate picks the path: with no file it shows a progress dialog
 * and calls getMusic, whose response body writeResponseBodyToDisk streams to the file, then after
 * 100 ms dismisses the dialog and calls initMusic. With the file present, initMusic runs directly,
 * building the shared MediaPlayer and starting the runnable that mirrors the play position into
 * the views. The play button, onResume and onDestroy check mediaPlayer for null, since it stays
 * unset until the file exists.
 */
package com.pelrorix.module_toolbox

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import base.BaseActivity
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_eye_exercises.*
import okhttp3.ResponseBody

class EyeExercisesActivity : BaseActivity() {
    var mediaPlayer: MediaPlayer? = null
    lateinit var music: File
    var handler = Handler()
    internal var timeFormat = SimpleDateFormat("mm:ss")
    private var customProgressDialog: CustomProgressDialog? = null
    private var disposable: Disposable? = null
    /**
     * Copies the player position into the time label and seek bar, then reposts itself 100 ms
     * later, so it loops until onDestroy removes it. It uses mediaPlayer with !!, so it may only
     * be posted after initMusic has created the player.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            music_time_txt.text = timeFormat.format(mediaPlayer!!.currentPosition) + "/" + timeFormat.format(mediaPlayer!!.duration)
            musicSeekBar.progress = mediaPlayer!!.currentPosition
            // The listener is set again on every tick. Only user drags (fromUser) seek the player,
            // so the progress writes above do not cause seeks.
            musicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        mediaPlayer!!.seekTo(seekBar.progress)
                    }
                }
            })
            handler.postDelayed(this, 100)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eye_exercises)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The same path is rebuilt in onError and writeResponseBodyToDisk, and all three must
        // match for the downloaded file to be the one played.
        music = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
        initView()
        if (!music.exists()) {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.download))
            getMusic()
        } else {
            initMusic()
        }
    }

    private fun initView() {
        eye_exercise_back.setOnClickListener {
            finish()
        }
        btn_start_music.setOnClickListener {
            // nothing to play until the audio file has been loaded
            if (mediaPlayer == null) {
                return@setOnClickListener
            }
            if (mediaPlayer!!.isPlaying) {//判断是否播放
                mediaPlayer!!.pause()
                btn_start_music.setBackgroundResource(R.mipmap.btn_triangle1)
            } else {
                mediaPlayer!!.start()
                btn_start_music.setBackgroundResource(R.mipmap.btn_stop1)
            }
        }
    }

    private fun initMusic() {
        // The player is created only once, so a second call only reattaches the listener and
        // reposts the refresh loop.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(music))
        }
        //播放完成监听事件
        mediaPlayer!!.setOnCompletionListener {
            btn_start_music.setBackgroundResource(R.mipmap.btn_triangle1)
        }
        musicSeekBar.progress = mediaPlayer!!.currentPosition
        // Seek bar units are player milliseconds: for a 180000 ms track, max becomes 180000, and
        // progress 90000 marks the midpoint, which is also the value passed to seekTo.
        musicSeekBar.max = mediaPlayer!!.duration

        handler.post(runnable)
    }

    private fun getMusic() {
        NetworkMethods.musicGet("http://www.vendor.example/appStaticRes/eyeLove.mp3"
                , object : Observer<ResponseBody> {
            override fun onSubscribe(d: Disposable) { disposable = d }

            override fun onNext(t: ResponseBody) {
                Log.e("download", "get")
                writeResponseBodyToDisk(t)
            }

            override fun onError(e: Throwable) {
                // Removes any partly written file, so the next launch downloads again instead of
                // playing it.
                customProgressDialog!!.dismiss()
                val file = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
                if (file.exists()) {
                    file.delete()
                }
                Toast.makeText(this@EyeExercisesActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {

            }
        })
    }

    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            val file = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Copies in 4096-byte chunks. read returns -1 at the end of the stream, which ends
                // the loop.
                val fileReader = ByteArray(4096)
                val fileSize = body.contentLength()
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }

                outputStream.flush()

                return true
            } catch (e: IOException) {
                // A file the write could not finish is not kept to be played.
                file.delete()
                return false
            } finally {
                Log.e("download", "finish")
                inputStream?.close()

                // This finally block runs on success and failure alike. The dialog is only set on
                // the download path, and initMusic only runs if the file still exists, since the
                // catch above deletes it.
                if (customProgressDialog != null) {
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                        if (music.exists()) initMusic()
                    }, 100)
                }
                outputStream?.close()
            }

        } catch (e: IOException) {
            return false
        }
    }

    override fun onResume() {
        // On return to the screen, resyncs the seek bar and restarts the refresh loop when a
        // player already exists.
        if (mediaPlayer != null) {
            musicSeekBar.progress = mediaPlayer!!.currentPosition
            musicSeekBar.max = mediaPlayer!!.duration
            handler.post(runnable)
        }
        super.onResume()
    }

    override fun onDestroy() {
        // stop is only called while playing, and release then frees the player. Disposing the
        // subscription and removing the runnable end the download and the refresh loop.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.stop()
        }
        mediaPlayer?.release()
        disposable?.dispose()
        handler.removeCallbacks(runnable)
        mediaPlayer = null
        super.onDestroy()
    }

}
