/* Stand-in for the waveform widget's helpers (the widget's library is not served here). */
package com.masoudss.lib.utils

import android.content.Context

object Utils {
    fun dp(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density
}
