/*
 * EditText with a search icon drawn on the right, configured for the IME search action. A search
 * is reported to the SearchListener with the current text when the keyboard's search or enter
 * action arrives. A finger lifted over the right-hand drawable also reports one, and both paths
 * hide the soft keyboard first. The right drawable is captured by the setCompoundDrawables
 * override so the touch test can use its bounds.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import me.welretor.kcwmh.walmartevents.R;

public class SearchInputView extends AppCompatEditText {

    public interface SearchListener {
        void onSearch(String search);
    }
    private SearchListener searchListener;
    private Drawable clearDrawable;

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchInputView(Context context, AttributeSet attributeSet, int s) {
        super(context, attributeSet, s);
        initView();
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Passing null for right keeps the previously captured drawable, so the tap area still
        // uses its bounds.
        if (right != null) {
            clearDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        System.out.println("SearchInputView.onEditorAction() " + actionCode);
        // IME_NULL covers the enter key; any other action code is handled only by super.
        if (actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_NULL) {
            InputMethodManager in = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getWindowToken(), 0);
            if (searchListener != null) {
                searchListener.onSearch(getText().toString());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clearDrawable != null) {
                // The tap area runs from the width minus the drawable width to the width minus the
                // right padding, vertically within the padding; e.g. width 600, a 48 px drawable
                // and 16 px padding give x from 552 to 584.
                Rect bounds = null;
                bounds = clearDrawable.getBounds();

                int x, y;

                x = (int) event.getX();
                y = (int) event.getY();

                // Tap on the right-hand drawable triggers a search
                if (x >= getWidth() - bounds.width()
                        && x <= getWidth() - getPaddingRight()
                        && y >= getPaddingTop()
                        && y <= getHeight() - getPaddingBottom()) {
                    // The event is changed to a cancel before super sees it, so the EditText does
                    // not treat the tap as an ordinary release.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    InputMethodManager in = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(getWindowToken(), 0);
                    if (searchListener != null) {
                        searchListener.onSearch(getText().toString());
                    }

                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * The resource version of setCompoundDrawablesWithIntrinsicBounds ends in
     * setCompoundDrawables, so the override above records the search icon as clearDrawable.
     */
    private void initView() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.ic_action_search, 0);
        setCompoundDrawablePadding(2);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

}
