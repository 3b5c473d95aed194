/*
 * Fetches a merged audio message from the server each time the screen resumes, then lets the user
 * play it on a waveform seek bar and pass it on for export. mergeFile fills audio, download and
 * the message text. The play button starts playAudio, which builds two players on a background
 * thread, and pauseAudio pauses them and saves the position in length. While playing,
 * updateSeekBar reposts itself on seekHandler every 15 ms to move the waveform, until a pause or
 * the end of the track removes it. isPlaying, length and both players are shared by the click
 * handlers, the lifecycle callbacks and the player thread.
 */
package com.syleto.fragments

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.MergeFileResponse
import com.syleto.webservices.RestClient
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import com.masoudss.lib.utils.Utils
import com.masoudss.lib.utils.WaveGravity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AudioReviewFragment(var messageText: String = "") : Fragment() {
    /**
     * Plays the merged message from the location in audio; a new one is made on each play, and it
     * is null until the first one.
     */
    var mediaPlayer: MediaPlayer? = null
    var watermarkPlayer: MediaPlayer? = null
    var isPlaying = false
    /**
     * Playback position in milliseconds to resume from. pauseAudio saves it, and it is set to 0
     * when playback completes or the fragment resumes. For example, pausing at 12,000 ms makes the
     * next play seek to 12,000 ms.
     */
    var length = 0
    /**
     * Empty until mergeFile succeeds; used as the player's data source and the waveform's sample
     * source, and handed to ExportFragment.
     */
    var audio: String = ""
    /**
     * Taken from the merge response and passed unchanged to ExportFragment.
     */
    var download = 0
    /**
     * Bound to the looper of the thread that constructs the fragment, so updateSeekBar runs there
     * rather than on the player thread.
     */
    var seekHandler: Handler = Handler(Looper.myLooper()!!)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio_review, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The merge request runs on every resume, so returning to this screen fetches the audio
        // again. length is cleared at once, without waiting for the reply, so the next play starts
        // from the beginning.
        mergeFile()
        length = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WaveformSeekBar>(R.id.waveformSeekBar).progress = 0f

        requireView().findViewById<WaveformSeekBar>(R.id.waveformSeekBar).apply {
            progress = 33.2F
            waveWidth = Utils.dp(requireActivity(), 5)
            waveGap = Utils.dp(requireActivity(), 2)
            waveMinHeight = Utils.dp(requireActivity(), 5)
            waveCornerRadius = Utils.dp(requireActivity(), 2)
            waveGravity = WaveGravity.CENTER
            // A drag only moves the drawn progress; the players keep their own position.
            onProgressChanged = object : SeekBarOnProgressChanged {
                override fun onProgressChanged(
                    waveformSeekBar: WaveformSeekBar,
                    progress: Float,
                    fromUser: Boolean
                ) {
                    if (fromUser)
                        waveformSeekBar.setVisibleProgress(progress)
                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btnApprove).setOnClickListener {
            // Playback is paused before the export screen is loaded, so the players do not keep
            // sounding behind it.
            pauseAudio()
            (requireActivity() as MainActivity).loadFragment(
                ExportFragment(
                    audio,
                    requireView().findViewById<TextView>(R.id.tvMessage).text.toString(),
                    download
                )
            )
        }
        requireView().findViewById<AppCompatButton>(R.id.btnBack).setOnClickListener {
            pauseAudio()
            (requireActivity() as MainActivity).onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            pauseAudio()
            (requireActivity() as MainActivity).onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivPlay).setOnClickListener {

            // isPlaying is set at once, before the background thread has started the players;
            // pauseAudio is what clears it.
            if (!isPlaying) {
                isPlaying = true
                if (audio != null) {
                    playAudio()
                }
            } else {
                pauseAudio()
            }

        }

    }

    /**
     * Acts only once a player exists. It saves the position to length before pausing, so the next
     * playAudio can seek back to it, then shows the play icon and stops the seek bar updates.
     */
    private fun pauseAudio() {
        if (mediaPlayer != null) {
            isPlaying = false
            length = mediaPlayer!!.currentPosition
            mediaPlayer!!.pause()
            watermarkPlayer!!.pause()
            requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.play)
            seekHandler.removeCallbacks(updateSeekBar)
        }
    }

    override fun onPause() {
        // Pausing first saves the position and stops the seek bar updates when the screen leaves
        // the foreground.
        pauseAudio()
        super.onPause()
        if (isPlaying && mediaPlayer!!.isPlaying) {
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            watermarkPlayer?.stop()
            watermarkPlayer?.reset()
            watermarkPlayer?.release()
        }
    }

    override fun onDestroy() {
        // The players of the last play go with the fragment
        mediaPlayer?.release()
        watermarkPlayer?.release()
        super.onDestroy()
    }

    private fun mergeFile() {
        // Sends the ids of the current search, greeting and message, plus the profile id or null
        // when no profile is set. The progress dialog stays up until either callback runs.
        CommonMethods.showProgressDialog(requireActivity())
        val profile_id = if (ApplicationGlobal.profile != null) ApplicationGlobal.profile!!.id.toString() else null
        RestClient.get().mergeFiles(
            ApplicationGlobal.searchData!!.id,
            ApplicationGlobal.greeting!!.id,
            profile_id,
            ApplicationGlobal.messageData!!.id
        ).enqueue(object : Callback<MergeFileResponse?> {
            override fun onResponse(
                call: Call<MergeFileResponse?>,
                response: Response<MergeFileResponse?>
            ) {
                CommonMethods.dismissProgressDialog()
                try {
                    // A 200 status in the body fills audio, download and the message text. Any
                    // other status shows the body's message, and an unsuccessful HTTP reply shows
                    // the error body.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statusCode == 200) {
                            audio = response.body()!!.data
                            download = response.body()!!.download
                            requireView().findViewById<TextView>(R.id.tvMessage).text =
                                response.body()!!.text_data
                        } else {
                            CommonMethods.showToast(
                                requireActivity(),
                                response.body()!!.message
                            )
                        }
                    } else {
                        CommonMethods.showErrorMessage(
                            requireActivity(),
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    // Exceptions raised while handling the reply, such as requireView failing once
                    // the view is gone, are only logged.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<MergeFileResponse?>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
                // activity is null if the fragment was detached before the call failed, and the
                // toast is skipped in that case.
                activity?.let { CommonMethods.showToast(it, CommonMethods.NETWORK_ERROR) }
            }
        })
    }

    private fun playAudio() {
        // prepare() blocks while the source loads, so setup runs off the main thread.
        Thread {
            try {
                requireView().findViewById<WaveformSeekBar>(R.id.waveformSeekBar)
                    .setSampleFrom(audio)
                // The players of an earlier play are released before new ones replace them
                mediaPlayer?.release()
                watermarkPlayer?.release()
                mediaPlayer = MediaPlayer()
                // Second player plays the watermark sound alongside the message
                watermarkPlayer = MediaPlayer.create(requireActivity(), R.raw.watermark)
                // Views are only touched on the main thread
                requireActivity().runOnUiThread {
                    view?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.pause)
                }
                // The new player is prepared from audio and started at the saved position. The
                // watermark starts from its own beginning at the same moment.
                mediaPlayer!!.setDataSource(audio)
                mediaPlayer!!.prepare()
                mediaPlayer!!.seekTo(length)
                mediaPlayer!!.start()
                watermarkPlayer!!.start()
                // At the end of the track the seek bar updates stop, the icon returns to play, the
                // watermark stops, and length is cleared so the next play starts from 0.
                mediaPlayer!!.setOnCompletionListener {
                    seekHandler.removeCallbacks(updateSeekBar)
                    requireView().findViewById<ImageView>(R.id.ivPlay)
                        .setImageResource(R.drawable.play)
                    length = 0
                    isPlaying = false
                    watermarkPlayer!!.stop()
                }

                Log.i("progress  max:", mediaPlayer!!.duration.toFloat().toString())
                // maxProgress is the duration in milliseconds, the same unit updateSeekBar writes;
                // for a 30,000 ms track, position 15,000 draws the bar half full.
                requireView().findViewById<WaveformSeekBar>(R.id.waveformSeekBar)
                    .maxProgress = mediaPlayer!!.duration.toFloat()
                seekHandler.postDelayed(updateSeekBar, 15)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Copies the player position to the waveform and reposts itself every 15 ms, about 66 times a
     * second, until pauseAudio or the completion listener removes it.
     */
    private val updateSeekBar: Runnable = object : Runnable {
        override fun run() {
            val currentPosition = mediaPlayer!!.currentPosition

            requireView().findViewById<WaveformSeekBar>(R.id.waveformSeekBar)
                .progress = currentPosition.toFloat()
            Log.i("progress  :", currentPosition.toString())

            seekHandler.postDelayed(this, 15)
        }
    }

}
