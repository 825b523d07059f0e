package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that reports the back key pressed while the soft keyboard is up (which would
 * otherwise just hide the keyboard) and every change of its selection.
 */
public class BackKeyEditText extends AppCompatEditText {

    public interface ImeBackListener {
        /**
         * @return true when the back key was handled, so it does not also hide the keyboard
         */
        boolean onImeBack();
    }

    public interface SelectionChangedListener {
        /**
         * @param focused whether the edit text has the focus
         */
        void onSelectionChanged2(int start, int end, boolean focused);
    }

    private ImeBackListener imeBackListener;
    private SelectionChangedListener selectionChangedListener;

    public BackKeyEditText(Context context) {
        super(context);
    }

    public BackKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setEditTextImeBackListener(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    public void setOnSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A back press is reported once, on key up; the key down goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && imeBackListener != null && imeBackListener.onImeBack()) {
            // Consumed, so the keyboard stays up; a listener returning false lets the back key
            // hide it as usual.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Called from the super constructor too, before the listener can be set.
        if (selectionChangedListener != null) {
            // The focus is read at the time of the change.
            selectionChangedListener.onSelectionChanged2(selStart, selEnd, hasFocus());
        }
    }
}
