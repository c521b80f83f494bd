package com.wellafen.app.utils

import android.util.DisplayMetrics
import kotlin.math.roundToInt

object Utils {

  // Converts a size in PX to DP based on the horizontal DPI of the given DisplayMetrics
  fun pxToDp(px: Int, displayMetrics: DisplayMetrics): Int {
    // Uses xdpi, not density; at xdpi 320, 320 px gives 320 / (320 / 160) = 160 dp.
    val dp = px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)
    return dp.roundToInt()
  }
}
