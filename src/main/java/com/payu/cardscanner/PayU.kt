package com.payu.cardscanner

import android.content.Context
import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import com.payu.cardscanner.callbacks.PayUCardListener

/**
 * Holds the listener statically; CardScannerActivity reads it to report results.
 */
object PayU {
    internal var payUCardListener: PayUCardListener? = null
    /**
     * -1 marks "unset". As an ARGB int, -1 is opaque white, so white is replaced by the default.
     */
    internal var color: Int = -1

    /**
     * Returns this so calls can chain into openScanner.
     */
    fun setBackgroundColor(color: Int): PayU {
        this.color = color
        return this
    }

    /**
     * Opens the card scanner UI.
     *
     * @param context Context from which the scanner should be opened.
     * @param callback Callback to receive the result of card scanning.
     */
    fun openScanner(context: Context, callback: PayUCardListener) {
        if (color == -1) {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.payu_color_25272c,
                context.theme
            )
        }
        val intent = Intent(context, CardScannerActivity::class.java)
        intent.putExtra("color", color)
        // Each call replaces the listener; only the latest callback gets results.
        payUCardListener = callback
        context.startActivity(intent)
    }
}
