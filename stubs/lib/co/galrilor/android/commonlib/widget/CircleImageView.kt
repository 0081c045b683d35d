// Stand-in for the maker's common library (not served): an image clipped to a circle, with a border.
package co.galrilor.android.commonlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

class CircleImageView(context: Context) : ImageView(context) {
    var borderColor: Int = Color.TRANSPARENT
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        clipToOutline = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = borderColor
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 1, paint)
    }
}
