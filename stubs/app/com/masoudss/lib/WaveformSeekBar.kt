/*
 * Stand-in for the waveform seek bar widget, whose library is not served here. Only the members the app
 * calls: it draws one bar per slice of the audio it is given (16-bit PCM WAV), bars before progress in
 * orange, and reports the user's taps and drags to onProgressChanged.
 */
package com.masoudss.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.masoudss.lib.utils.WaveGravity
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max

class WaveformSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var progress = 0f
        set(value) { field = value; postInvalidate() }
    var maxProgress = 100f
        set(value) { field = value; postInvalidate() }
    var waveWidth = 10f
    var waveGap = 2f
    var waveMinHeight = 5f
    var waveCornerRadius = 2f
    var waveGravity = WaveGravity.CENTER
    var onProgressChanged: SeekBarOnProgressChanged? = null

    private var sample = ShortArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bar = RectF()

    fun setVisibleProgress(progress: Float) {
        this.progress = progress
    }

    /** Reads the audio at a path or URL; called off the main thread. */
    fun setSampleFrom(audio: String) {
        val bytes = if (audio.contains("://")) URL(audio).readBytes() else File(audio).readBytes()
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var at = 12
        while (at + 8 <= bytes.size && String(bytes, at, 4, Charsets.US_ASCII) != "data") {
            at += 8 + buffer.getInt(at + 4)
        }
        val pcm = ShortArray(max(0, (bytes.size - at - 8) / 2))
        for (i in pcm.indices) pcm[i] = buffer.getShort(at + 8 + 2 * i)
        sample = pcm
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bars = (width / (waveWidth + waveGap)).toInt()
        if (bars == 0 || sample.isEmpty()) return
        val per = max(1, sample.size / bars)
        val levels = IntArray(bars) { i ->
            var peak = 0
            for (j in i * per until minOf(sample.size, (i + 1) * per)) peak = max(peak, abs(sample[j].toInt()))
            peak
        }
        val loudest = max(1, levels.maxOrNull()!!)
        for (i in 0 until bars) {
            val h = max(waveMinHeight, height * levels[i].toFloat() / loudest)
            val left = i * (waveWidth + waveGap)
            bar.set(left, (height - h) / 2, left + waveWidth, (height + h) / 2)
            paint.color = if (left / width < progress / maxProgress) Color.rgb(247, 148, 29) else Color.LTGRAY
            canvas.drawRoundRect(bar, waveCornerRadius, waveCornerRadius, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val at = (event.x / width).coerceIn(0f, 1f) * maxProgress
            onProgressChanged?.onProgressChanged(this, at, true)
        }
        return true
    }
}
