/* Stand-in for the waveform widget's bar alignment (the widget's library is not served here). */
package com.masoudss.lib.utils

enum class WaveGravity { CENTER }
