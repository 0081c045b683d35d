// Stand-in for the maker's widget library (not served): a back arrow.
package co.galrilor.wedgit.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class TitleArrowDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        style = Paint.Style.STROKE
        strokeWidth = 5f
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawPath(Path().apply {
            moveTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.2f)
            lineTo(b.left + b.width() * 0.3f, b.exactCenterY())
            lineTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.8f)
        }, paint)
    }

    override fun getIntrinsicWidth() = 48
    override fun getIntrinsicHeight() = 48
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
