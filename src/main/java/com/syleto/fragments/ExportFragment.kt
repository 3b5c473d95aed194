/*
 * Lets a signed-in user download an audio file and charges 100 coins for each completed download.
 * When the view appears, a short progress animation runs, and only then is the download button
 * enabled. A tap checks the session, the coin balance and whether the audio was already
 * downloaded, asking first in that case. Downloads go through the system DownloadManager into the
 * public Downloads folder, after storage permission is granted on API 23 and up. A local broadcast
 * with the action "download_complete" ends the cycle: the receiver charges the coins, reloads the
 * profile so the cached balance is current, hides the overlay and sets isDownloaded, which the
 * button and the receiver both read.
 */
package com.syleto.fragments

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syleto.R
import com.syleto.activities.LoginActivity
import com.syleto.activities.MainActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.Common
import com.syleto.webservices.ProfileResponse
import com.syleto.webservices.RestClient

import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * audio is the download URL, audioName is the display name shown with ".mp3" appended, and status 1
 * is treated like a finished download, so the button asks before downloading again.
 */
class ExportFragment(var audio: String = "", var audioName: String = "", var status: Int = 0) : Fragment() {
    init {
        // Kept as arguments too: a fragment that the framework makes again, with no constructor
        // arguments, gets these back, and onViewCreated reads them.
        arguments = Bundle().apply { putString("audio", audio); putString("audioName", audioName); putInt("status", status) }
    }
    private val myExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
    private val myHandler = Handler(Looper.getMainLooper())
    /**
     * Set by the receiver after a completion and cleared only by a confirmed re-download; while it
     * is true, a tap opens confirmDownloadAgain instead of downloading.
     */
    var isDownloaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_export, container, false)
    }

    // Charges the credits once per completed download
    var downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // isDownloaded stays true after the first completion, so later "download_complete"
            // broadcasts charge nothing until a confirmed re-download clears it.
            if (!isDownloaded) {
                updateCredits()
            }
            // The download is over, so its progress overlay goes
            view?.findViewById<RelativeLayout>(R.id.rlProgress)?.visibility = View.GONE

            isDownloaded = true
        }
    }

    /**
     * Shown for audio already downloaded here or marked with status 1; the same 100-coin check as
     * a first download applies, and "No" just closes the dialog.
     */
    private fun confirmDownloadAgain() {
        AlertDialog.Builder(requireActivity())
            .setTitle("Confirm")
            .setMessage("Audio already downloaded, Do you want to download it again?")
            .setPositiveButton("Yes") { dialog, whichButton ->
                if (ApplicationGlobal.profile!!.coin >= 100) {
                    // As for a first download, storage permission is asked for when missing
                    downloadWithPermission()
                    // Cleared after enqueueing (or asking for permission first), because completion
                    // arrives later as a broadcast. The next broadcast then charges again.
                    isDownloaded = false
                }else {
                    CommonMethods.showToast(requireActivity(), "Insufficient coins, please add coins first!")
                }
            }
            .setNegativeButton(android.R.string.no, null).show()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads back the arguments that init stored, so these fields match what the framework
        // restores; a missing key would throw at the !!.
        audio = requireArguments().getString("audio")!!
        audioName = requireArguments().getString("audioName")!!
        status = requireArguments().getInt("status")
        // Completions arrive as a local broadcast with this action, and the receiver stays
        // registered until onDestroy.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            downloadCompleteReceiver, IntentFilter(
                "download_complete"
            )
        )
        Log.i("audio", audio)
        requireView().findViewById<AppCompatButton>(R.id.btnDownload).setOnClickListener {
            if (ApplicationGlobal.sessionId == ""){
                startActivity(Intent(requireActivity(),LoginActivity::class.java))
            }else {
                // A previous download, whether done here or signalled by status 1, needs
                // confirmation first.
                if (isDownloaded || status == 1){
                    confirmDownloadAgain()
                }else {
                    // 100 coins is what updateCredits charges, so a smaller balance stops the
                    // download before it starts; the profile must already be loaded, since !!
                    // throws on null.
                    if (ApplicationGlobal.profile!!.coin >= 100) {
                        downloadWithPermission()
                    }else {
                        CommonMethods.showToast(requireActivity(), "Insufficient coins, please add coins first!")
                    }
                }
            }
        }

        // Keeps the button disabled until the bar fills in six steps of one. The first step runs
        // at once and each later one 50 ms after the last, so the bar goes from 0 to 6 in about
        // 250 ms before the status reads Exported.
        val stepHandler = Handler(Looper.myLooper()!!)
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = 6
        requireView().findViewById<AppCompatButton>(R.id.btnDownload).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 0
        // Declared first with an empty body so the lambda below can post itself again by name.
        var runnable = Runnable {}
        runnable = Runnable {
            // Steps stop once the view is gone; a new view starts them again
            if (this@ExportFragment.view == null) return@Runnable
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = requireView().findViewById<ProgressBar>(R.id.progressBar).progress + 1
            if (requireView().findViewById<ProgressBar>(R.id.progressBar).getProgress() == 6) {
                requireView().findViewById<TextView>(R.id.tvStatus).text = "Exported"
                requireView().findViewById<AppCompatButton>(R.id.btnDownload).isEnabled = true
            } else stepHandler.postDelayed(runnable, 50)
        }
        Handler(Looper.myLooper()!!).post(runnable)

        // Shows audioName with the extension added; for example, "Welcome" becomes "Welcome.mp3".
        requireView().findViewById<TextView>(R.id.tvAudioNAme).text = "$audioName.mp3"
        // Back goes through the hosting activity, which must be MainActivity or the cast throws.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { (requireActivity()as MainActivity).onBackPressed() }
    }

    /**
     * When permission is missing, nothing starts here: haveStoragePermission has launched the
     * request, and mPermissionResult shows the same overlay and starts the download once
     * permission is granted.
     */
    private fun downloadWithPermission() {
        if (haveStoragePermission()) {
            // The overlay shows only when the download is enqueued right away; the receiver hides
            // it again on completion.
            requireView().findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.VISIBLE
            saveToDownloads()
        }
    }

    /**
     * Returns true only when the download may start now; false means a permission dialog is on its
     * way, not that access was refused.
     */
    private fun haveStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("Permission error", "You have permission")
                true
            } else {
                Log.e("Permission error", "You have asked for permission")
                mPermissionResult.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                false
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission")
            true
        }
    }

    /**
     * Created as a property, so it is registered while the fragment is being constructed, as the
     * Activity Result API needs registration before the fragment starts; a denial only logs, and
     * the overlay stays hidden.
     */
    private val mPermissionResult: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { result ->
            if (result) {
                requireView().findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.VISIBLE
                saveToDownloads()
            } else { //permission denied
                Log.e("TAG", "onActivityResult: PERMISSION DENIED")
            }
        }

    /**
     * Posts a charge of 100 coins for the current name, greeting and voicemail ids, all read from
     * ApplicationGlobal; each must be set, or the !! throws before any request goes out.
     */
    private fun updateCredits() {
        val params = java.util.HashMap<String, String>()
        params["type"] = "1"
        params["coin"] = "100"
        params["name_id"] = ApplicationGlobal.searchData!!.id.toString()
        params["greetingFile_id"] =ApplicationGlobal.greeting!!.id.toString()
        params["voicemail_id"] = ApplicationGlobal.messageData!!.id.toString()
        RestClient.get().updateCoin(params).enqueue(object : Callback<Common> {
            override fun onResponse(call: Call<Common>, response: Response<Common>) {
                CommonMethods.dismissProgressDialog()
                try {
                    // A successful HTTP reply is still checked for statusCode 200 in its body; any
                    // other code shows the body's message as a toast.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statusCode == 200) {
                            // The profile is fetched again only after the server accepts the
                            // charge, so the cached profile, coin balance included, matches the
                            // server.
                            RestClient.get().getProfile().enqueue(object : Callback<ProfileResponse> {
                                override fun onResponse(
                                    call: Call<ProfileResponse>,
                                    response: Response<ProfileResponse>
                                ) {
                                    CommonMethods.dismissProgressDialog()
                                    try {
                                        if (response.isSuccessful && response.body() != null) {
                                            if (response.body()!!.statusCode == 200) {
                                                ApplicationGlobal.profile = response.body()!!.data
                                                // Stored as JSON in prefs as well as in memory, and
                                                // the in-memory copy is what the 100-coin checks
                                                // read.
                                                ApplicationGlobal.prefsManager.setProfile(Gson().toJson(response.body()!!.data))
                                            } else {
                                                CommonMethods.showToast(requireActivity(), response.body()!!.message)
                                            }
                                        } else {
                                            CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                                    CommonMethods.dismissProgressDialog()
                                }
                            })

                        } else {
                            CommonMethods.showToast(requireActivity(), response.body()!!.message)
                        }
                    } else {
                        // An HTTP error is shown from its error body, while network failures below
                        // only dismiss the progress dialog and show no message.
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<Common>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
            }
        })
    }

    /**
     * Creates an empty .mp3 file with a unique name in audioDirectory and returns it. It returns
     * null when external storage is not mounted, when the directory cannot be made, or when
     * creating the file throws IOException.
     */
    fun setUpAudioFile(audioDirectory: String): File? {
        var file: File? = null
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            val directory = File(audioDirectory)
            // mkdirs also returns false when the directory already exists, so only a false result
            // with no directory counts as a failure.
            if (!directory.mkdirs() && !directory.exists()) {
                Log.d("CameraSample", "failed to create directory")
                return null
            }
            try {
                val s: Array<String> = audio.split("/").toTypedArray()
                // The prefix is the URL's last segment without ".mp3": for ".../clip.mp3" it is
                // "clip", and createTempFile adds random digits before the suffix, giving a name
                // like clip1234.mp3. Java requires a prefix of at least three characters.
                file = File.createTempFile(
                    s[s.size - 1].replace(".mp3", ""), /* prefix */
                    ".mp3", /* suffix */
                    directory /* directory */
                )
                // The label is set on the UI thread, so the method can also be called from a
                // background thread.
                requireActivity().runOnUiThread { requireView().findViewById<TextView>(R.id.tvAudioNAme).text = s[s.size - 1] }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * Enqueues the same URL with no destination, so DownloadManager chooses where the file goes,
     * and the notification shows only while the download runs.
     */
    private fun download() {
        val manager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri: Uri = Uri.parse(audio)
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        manager.enqueue(request)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated, so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(downloadCompleteReceiver)
    }

    private fun saveToDownloads() {
        var downloadmanager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var uri = Uri.parse(audio)
        var request = DownloadManager.Request(uri)
        // Names the file after the URL's last segment; for example, a URL ending in /greeting.mp3
        // is saved as Downloads/greeting.mp3.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,audio.split("/").last())
        // Unlike download(), this keeps the notification after completion so the user can open the
        // file from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadmanager.enqueue(request)

    }


}
