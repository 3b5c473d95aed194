/*
 * Walks one greeting from a searched name to a paid download. The private helpers are chained:
 * export calls review, which calls messages, then greetings, then categories, and each returns the
 * fragment then stacked in MainActivity's frame. Each helper waits for that screen's rows or
 * result, because the backend answers on other threads. Tests start the chain where they need it,
 * then check the players, ApplicationGlobal's picks and the coins and purchases the server
 * recorded.
 */
package com.syleto

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syleto.activities.LoginActivity
import com.syleto.activities.MainActivity
import com.syleto.fragments.AudioReviewFragment
import com.syleto.fragments.CategoryListFragment
import com.syleto.fragments.ExportFragment
import com.syleto.fragments.GreetingChoiceFragment
import com.syleto.fragments.MessageChoiceFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import com.syleto.webservices.RestClient
import com.masoudss.lib.WaveformSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource.toDataSource

/** Jobs 4 to 8: from a name to its categories, a greeting, a message, the review and the download. */
class GreetingFlowTest : AppTest() {
    private fun rows(fragment: androidx.fragment.app.Fragment) = fragment.view<RecyclerView>(R.id.recyclerView)

    /**
     * "Bob" opens a category grid whose three folders come from the server.
     */
    private fun categories(main: MainActivity): CategoryListFragment {
        openName(main, "Bob")
        val categories = main.stacked as CategoryListFragment
        waitFor("folders") { rows(categories).childCount == 3 }
        return categories
    }

    /**
     * Opens the second folder, "Funny", which holds two greeting files.
     */
    private fun greetings(main: MainActivity): GreetingChoiceFragment {
        rows(categories(main)).getChildAt(1).performClick()
        idle()
        val greetings = main.stacked as GreetingChoiceFragment
        waitFor("greeting files") { rows(greetings).childCount == 2 }
        return greetings
    }

    /**
     * Picks the second greeting, "Beep beep" with id 4, and goes on to three voicemail messages.
     */
    private fun messages(main: MainActivity): MessageChoiceFragment {
        val greetings = greetings(main)
        rows(greetings).getChildAt(1).performClick()
        greetings.click(R.id.btnNext)
        val messages = main.stacked as MessageChoiceFragment
        waitFor("voicemail messages") { rows(messages).childCount == 3 }
        return messages
    }

    /**
     * Picks the first message and waits until the review has the merged file's address.
     */
    private fun review(main: MainActivity): AudioReviewFragment {
        val messages = messages(main)
        rows(messages).getChildAt(0).performClick()
        messages.click(R.id.btnNext)
        val review = main.stacked as AudioReviewFragment
        waitFor("merged file") { review.audio.isNotEmpty() }
        return review
    }

    private fun export(main: MainActivity): ExportFragment {
        review(main).click(R.id.btnApprove)
        val export = main.stacked as ExportFragment
        waitFor("export") { export.text(R.id.tvStatus) == "Exported" }
        return export
    }

    /** Taps a row whose audio streams slowly: the tap returns at once, and the audio plays once it is ready. */
    private fun tapSlowStream(row: View) {
        // MediaInfo(1200, 2000): each source lasts 1200 ms and takes 2000 ms to prepare, for the
        // rest of the test. The tap must return before 2000 ms pass on the device clock, so
        // preparing cannot happen inside the tap.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1200, 2000) }
        val before = SystemClock.uptimeMillis()
        row.performClick()
        assertTrue("the tap waited for the stream", SystemClock.uptimeMillis() - before < 2000)
        waitFor("playing") { ApplicationGlobal.player.isPlaying }
    }

    /** Pays for Bob's "Beep beep" with the "can't take your call" message, as an earlier download did. */
    private fun paidBefore() {
        // Records an earlier purchase through updateCoin, charging 100 coins. After it, 100 coins
        // leave 0 and 200 leave 100, which decides whether a later download passes the 100-coin
        // check.
        val paid = hashMapOf("type" to "1", "coin" to "100", "name_id" to "4", "greetingFile_id" to "4", "voicemail_id" to "1")
        assertEquals(200, RestClient.get().updateCoin(paid).execute().body()!!.statusCode)
    }

    @Test
    fun categoriesGreetTheNameAndOpenAFolder() {
        val main = start()
        val categories = categories(main)
        val hello = categories.view<android.widget.TextView>(R.id.tvName).text as Spanned
        assertEquals("Hello, Bob", hello.toString())
        // Exactly one orange span, covering only the name: in "Hello, Bob" it runs from 7 to 10.
        val orange = hello.getSpans(0, hello.length, ForegroundColorSpan::class.java).single()
        assertEquals(ContextCompat.getColor(app, R.color.orange), orange.foregroundColor)
        assertEquals("Bob", hello.substring(hello.getSpanStart(orange), hello.getSpanEnd(orange)))
        assertEquals(3, (rows(categories).layoutManager as GridLayoutManager).spanCount)
        // Icons load after the rows appear, so the test waits for a drawable.
        waitFor("icons") { rows(categories).getChildAt(2).findViewById<ImageView>(R.id.ivIcon).drawable != null }
        rows(categories).getChildAt(1).performClick()
        idle()
        assertEquals("Funny", ApplicationGlobal.greetingFolderData!!.name)
        assertTrue(main.stacked is GreetingChoiceFragment)
    }

    @Test
    fun pickingAGreetingPlaysAndMarksIt() {
        val main = start()
        val greetings = greetings(main)
        assertEquals(listOf("Ahoy there", "Beep beep"), greetings.messageList.map { it.name })
        tapSlowStream(rows(greetings).getChildAt(1))
        assertEquals(toDataSource(Constants.greetingUrl + "beep_beep.wav"), shadowOf(ApplicationGlobal.player).dataSource)
        // Only the tapped greeting is marked; the other's mark stays false.
        assertEquals(listOf(false, true), greetings.messageList.map { it.is_selected })
        greetings.click(R.id.btnNext)
        assertEquals(4, ApplicationGlobal.greeting!!.id)
        assertTrue(main.stacked is MessageChoiceFragment)
    }

    @Test
    fun pickingAMessageShowsItAfterTheName() {
        val main = start()
        val messages = messages(main)
        tapSlowStream(rows(messages).getChildAt(2))
        assertEquals(toDataSource(Constants.messageUrl + "will_call_back.wav"), shadowOf(ApplicationGlobal.player).dataSource)
        // The message text is shown with the picked name put in.
        assertEquals("Bob will call you back", messages.text(R.id.tvMessage))
        assertEquals(3, ApplicationGlobal.messageData!!.id)
        messages.click(R.id.btnNext)
        assertTrue(main.stacked is AudioReviewFragment)
    }

    @Test
    fun reviewPlaysTheMergedMessage() {
        val main = start()
        val review = review(main)
        assertEquals(Constants.base_url + "merged/bob_beep_beep_cant_take_your_call.wav", review.audio)
        assertEquals("Beep beep! Bob can't take your call right now", review.text(R.id.tvMessage))
        assertEquals(0, review.download)
        review.click(R.id.ivPlay)
        // the waveform bar follows the playing message, with the watermark sound beside it
        waitFor("playing") { review.view<WaveformSeekBar>(R.id.waveformSeekBar).progress > 100f }
        assertTrue(review.mediaPlayer!!.isPlaying && review.watermarkPlayer!!.isPlaying)
        assertEquals(1200f, review.view<WaveformSeekBar>(R.id.waveformSeekBar).maxProgress)
        review.click(R.id.ivPlay)
        assertFalse(review.mediaPlayer!!.isPlaying)
        // playing again: the players of the first play are let go
        val first = listOf(review.mediaPlayer!!, review.watermarkPlayer!!)
        review.click(R.id.ivPlay)
        waitFor("playing again") { review.mediaPlayer !== first[0] && review.mediaPlayer!!.isPlaying }
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), first.map { shadowOf(it).state })
        review.click(R.id.ivPlay)
        review.click(R.id.btnBack)
        assertTrue(main.stacked is MessageChoiceFragment)
    }

    @Test
    fun exportDownloadsAndChargesOnce() {
        signUp(coins = 250)
        val main = start()
        val export = export(main)
        assertEquals("Beep beep! Bob can't take your call right now.mp3", export.text(R.id.tvAudioNAme))
        // Download asks for storage first. The test grants it and calls onRequestPermissionsResult
        // itself.
        export.click(R.id.btnDownload)
        // the user grants the storage permission the app asks for
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The download request points at the same merged audio the review played.
        assertEquals(export.audio, shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString())
        // the device's download service tells the app that the file is there, twice
        repeat(2) { app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)) }
        waitFor("charge") { ApplicationGlobal.profile!!.coin == 150 }
        assertEquals(View.GONE, export.view<View>(R.id.rlProgress).visibility)
        // The idle lets the second broadcast's work run too, so a second charge would show as 50
        // and as a second purchase.
        idle()
        assertEquals(150, server.users.last().coin)
        assertEquals(export.audio, server.users.last().purchases.single()["audio_url"])
        export.click(R.id.btnDownload)
        // Downloading the same audio again asks first; No leaves it at that.
        answer("Audio already downloaded, Do you want to download it again?", DialogInterface.BUTTON_NEGATIVE)
    }

    @Test
    fun nextWithoutAPickIsRefusedOnBothChoiceScreens() {
        val main = start()
        val greetings = greetings(main).click(R.id.btnNext)
        assertEquals("Please select greeting!", toast)
        // A refused Next keeps the very same fragment on screen.
        assertTrue(main.stacked === greetings)
        rows(greetings).getChildAt(0).performClick()
        val messages = greetings.click(R.id.btnNext).let { main.stacked as MessageChoiceFragment }
        messages.click(R.id.btnNext)
        assertEquals("Please select message!", toast)
        assertTrue(main.stacked === messages)
    }

    @Test
    fun downloadWhenLoggedOutOpensLogin() {
        val main = start()
        export(main).click(R.id.btnDownload)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun downloadUnder100CoinsIsRefused() {
        signUp(coins = 99)
        val main = start()
        export(main).click(R.id.btnDownload)
        assertEquals("Insufficient coins, please add coins first!", toast)
        // Too few coins stop the download before any permission is asked.
        assertEquals(null, shadowOf(main).lastRequestedPermission)
    }

    @Test
    fun downloadOfAGreetingPaidBeforeAsksFirst() {
        signUp(coins = 100)
        paidBefore()
        val main = start()
        val export = export(main)
        // After paidBefore the export's status reads 1. Confirming the repeat then fails the coin
        // check, since 100 paid left 0.
        assertEquals(1, export.status)
        export.click(R.id.btnDownload)
        answer("Audio already downloaded, Do you want to download it again?", DialogInterface.BUTTON_POSITIVE)
        assertEquals("Insufficient coins, please add coins first!", toast)
    }

    @Test
    fun downloadingAgainAsksForStorageFirst() {
        signUp(coins = 200)
        paidBefore()
        val main = start()
        export(main).click(R.id.btnDownload)
        answer("Audio already downloaded, Do you want to download it again?", DialogInterface.BUTTON_POSITIVE)
        // With 100 coins left, the repeat asks for storage, and no download is requested before
        // the answer.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    @Test
    fun exportComesBackAfterARotationAndCanBeLeftAtOnce() {
        val main = start()
        val audio = export(main).audio
        // recreate rebuilds MainActivity from its saved state; the export screen comes back with
        // the same audio and file name.
        val again = recreate(main)
        val export = again.stacked as ExportFragment
        assertEquals(audio, export.audio)
        assertEquals("Beep beep! Bob can't take your call right now.mp3", export.text(R.id.tvAudioNAme))
        // left before its export steps end: none of them runs on the closed screen
        again.onBackPressed()
        // The quarter second gives any delayed export step time to run, so one acting on the
        // closed screen would surface here.
        settle()
        assertTrue(again.stacked is AudioReviewFragment)
    }
}
