/*
 * Collects a four-digit PIN from key events and lights one child indicator per digit entered. When
 * the fourth digit arrives, it hands the digits to pinSubmittedListener. The view declares itself
 * a text editor and supplies its own input connection, so the soft keyboard can target it and its
 * keys reach the key listener. A touch focuses the view and opens the keyboard. The inflated
 * layout must supply at least four children, where child i marks digit i.
 */
package me.welretor.ui.session_timeout_pin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import me.welretor.kcwmh.walmartevents.R

class PinEntryView(context: Context, set: AttributeSet?) : LinearLayout(context, set) {
    /**
     * Invoked with the whole four-character string. The input is not cleared here, so more digits
     * are ignored until clearPin runs.
     */
    var pinSubmittedListener : ((String) -> Unit)? = null

    /**
     * Digits entered so far.
     */
    private val input = StringBuilder()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pin_entry, this)
        isFocusable = true
        isFocusableInTouchMode = true
        // Posted so focus is requested after the view is attached, letting key events reach this
        // view from the start.
        post { requestFocus() }
        setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                // Every ACTION_DOWN is consumed, including keys that are neither digits nor
                // delete; other actions return false.
                KeyEvent.ACTION_DOWN -> {
                    // Digit key codes are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7.
                    when (keyCode) {
                        in (KeyEvent.KEYCODE_0)..(KeyEvent.KEYCODE_9) -> // Digits 0-9
                            appendDigit(keyCode - KeyEvent.KEYCODE_0)
                        KeyEvent.KEYCODE_DEL -> // Delete
                            removeLastDigit()
                    }
                    true
                }
                else -> false
            }
        }
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun appendDigit(digit: Int) {
        // Caps the PIN at four digits; extra presses do nothing.
        if (input.length == 4) {
            return
        }

        input.append(digit)
        // After the third digit, lastIndex is 2, so the third indicator lights.
        getChildAt(input.lastIndex).isActivated = true
        if (input.length == 4) {
            pinSubmittedListener?.invoke(input.toString())
        }
    }

    private fun removeLastDigit() {
        if (input.isEmpty()) {
            return
        }

        // Deactivates before deleting, because lastIndex still points at the digit being removed.
        getChildAt(input.lastIndex).isActivated = false
        input.deleteCharAt(input.lastIndex)
    }

    /**
     * Resets both the digits and every indicator so a new PIN can be typed.
     */
    fun clearPin() {
        input.setLength(0)
        val childCount = childCount
        for (i in 0 until childCount) {
            getChildAt(i).isActivated = false
        }

    }

    fun showKeyboard() {
        val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        // Not being a full editor, this connection passes typed characters on as key events, so
        // they reach the key listener above.
        val conn = BaseInputConnection(this, false)
        outAttrs?.actionLabel = null
        // Asks the keyboard for a numeric pad in password style.
        outAttrs?.inputType = EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD
        outAttrs?.imeOptions = EditorInfo.IME_ACTION_DONE
        return conn
    }

    /**
     * Returning true marks this view as an editor, which showSoftInput needs before it will open a
     * keyboard for it.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    /**
     * Always consumes the touch; only ACTION_DOWN focuses the view and shows the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!hasFocus()) {
                requestFocus()
            }
            showKeyboard()
        }
        return true
    }
}
