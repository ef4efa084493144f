/*
 * Draws a layout that erases a rounded rectangle from itself where its child `clSurfacePreview`
 * sits, so whatever lies under that area shows through. `onFinishInflate` does the setup. It
 * creates the paints and path, gives the view a hardware layer, turns on drawing and looks up the
 * child. `onLayout` then copies the child's bounds into `rect`. `onDraw` traces a rounded path
 * over that rectangle and paints it with a CLEAR transfer mode. `rect` is `lateinit` and only set
 * in `onLayout`, so a draw must follow a layout pass.
 */
package com.payu.cardscanner.customOverlayView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.card.scan.utils.DimensionUtils
import com.payu.cardscanner.R

class CustomConstraintLayout : ConstraintLayout {

    lateinit var rect: RectF
    var bgcolor: Int = 0
    lateinit var clearPaint: Paint
    lateinit var path: Path
    lateinit var parentPaint: Paint
    lateinit var clSurfaceView: ConstraintLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Eight values give an x and y radius for each of the four corners, all 10dp, converted to
        // pixels on every draw.
        val corners = floatArrayOf(
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10),
            DimensionUtils.dpToPx(context, 10)
        )
        // The path is reused across draws. Without the reset, each frame would add another rounded
        // rectangle to it.
        path.reset()
        path.addRoundRect(rect, corners, Path.Direction.CW)//Path Direction.CW or Path Direction.CCW
        // CLEAR makes the covered pixels transparent instead of painting a colour. This includes
        // the background already drawn by `super.onDraw`.
        canvas?.drawPath(path, clearPaint)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The hardware layer gives this view its own offscreen buffer. The CLEAR paint then erases
        // only this view's pixels, not black out the window behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)

        clearPaint = Paint()

        path = Path()

        // `bgcolor` stays 0 unless the background is a plain `ColorDrawable`.
        val background = background
        if (background is ColorDrawable) {
            bgcolor = background.color
        }
        parentPaint = Paint()
        parentPaint.color = bgcolor
        parentPaint.style = Paint.Style.FILL
        parentPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)

        // Clearing paint cuts the rounded preview area out of the overlay
        clearPaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // A child with this id must exist after inflation. `onLayout` reads its bounds and would
        // fail on an uninitialised property otherwise.
        clSurfaceView = findViewById(R.id.clSurfacePreview)

        // ViewGroups skip `onDraw` by default, so without this the cutout would never be drawn.
        setWillNotDraw(false)
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The child's edges are relative to this layout, which matches the canvas coordinates used
        // in `onDraw`.
        rect = RectF(
            clSurfaceView.left.toFloat(),
            clSurfaceView.top.toFloat(),
            clSurfaceView.right.toFloat(),
            clSurfaceView.bottom.toFloat()
        )
    }
}
