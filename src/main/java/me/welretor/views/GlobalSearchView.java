/*
 * Search bar holding an icon, a text input and a cancel button, inflated from search_layout into a
 * horizontal LinearLayoutCompat. When collapsed the input is GONE and the search layout wraps its
 * content at the end; when expanded the input shows and the layout spans the width. Tapping the
 * icon while collapsed expands and focuses the input, typing toggles the cancel button and reports
 * each query to the SearchListener, and cancel clears the text and reports onCancel. onMeasure
 * gives the input the width left beside the icon and cancel button.
 */
package me.welretor.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class GlobalSearchView extends LinearLayoutCompat {

    private EditText inputView;
    private View searchIconView;
    private View searchLayoutView;
    private ImageView cancelButton;
    private OnClickListener searchTextClickListener;
    private OnClickListener searchIconClickListener;
    private SearchListener searchListener;

    public GlobalSearchView(Context context) {
        this(context, null);
    }

    public GlobalSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalSearchView(final Context context, AttributeSet attrs, int s) {
        super(context, attrs, s);

        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
        cancelButton = (ImageView) findViewById(R.id.search_cancelButton);
        // Clearing the text fires onTextChanged first, so the listener receives onQueryChanged
        // with an empty string before onCancel.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText("");
                inputView.clearFocus();
                cancelButton.setVisibility(GONE);
                if(searchListener != null) {
                    searchListener.onCancel();
                }
            }
        });
        searchLayoutView = findViewById(R.id.search_layout);
        searchIconView = findViewById(R.id.search_icon);
        // Taps while the input is already visible are ignored, so searchIconClickListener is only
        // called on a change from collapsed to expanded.
        searchIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean inputHidden = isInputHidden();
                if(!inputHidden) {
                    return;
                }

                setExpanded(inputHidden, true);

                if(searchIconClickListener != null) {
                    searchIconClickListener.onClick(view);
                }
            }
        });
        inputView = (EditText) findViewById(R.id.search_textInput);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel button shows only while there is text, e.g. after one character, and
                // hides again at length 0.
                if(s.length() > 0)
                    cancelButton.setVisibility(VISIBLE);
                else
                    cancelButton.setVisibility(GONE);

                if(searchListener != null) {
                    searchListener.onQueryChanged(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A listener supplied by the caller replaces the default of showing the keyboard and
        // focusing the input.
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchTextClickListener != null) {
                    searchTextClickListener.onClick(view);
                } else {
                    setKeyboardVisibility(true);
                    inputView.requestFocus();
                }
            }
        });
    }

    /**
     * Set the visibility of the search input without focusing it
     * @param isVisible
     */
    public void setInputVisible(boolean isVisible) {
        setExpanded(isVisible, false);
    }

    /**
     * New LayoutParams are built on each call, so any margins searchLayoutView had are replaced by
     * zero. Collapsing also hides the cancel button and the keyboard.
     */
    public void setExpanded(boolean isVisible, boolean focusInput) {
        if(isVisible) {
            inputView.setVisibility(VISIBLE);
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            searchLayoutView.setLayoutParams(lp);
            if(focusInput) {
                inputView.requestFocus();
                setKeyboardVisibility(true);
            }
        } else {
            cancelButton.setVisibility(GONE);
            inputView.setVisibility(GONE);
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            searchLayoutView.setLayoutParams(lp);
            setKeyboardVisibility(false);
        }
    }

    public void setSearchIconClickListener(OnClickListener listener) {
        searchIconClickListener = listener;
    }

    public void setSearchTextViewClickListener(OnClickListener listener) {
        searchTextClickListener = listener;
    }

    /**
     * The collapsed state is defined by the input being GONE; an INVISIBLE input counts as
     * expanded.
     */
    public boolean isInputHidden() {
        return inputView.getVisibility() == GONE;
    }

    public void setQueryHint(CharSequence hint) {
        inputView.setHint(hint);
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        inputView.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setQuery(CharSequence query) {
        inputView.setText(query);
    }

    public String getText() {
        return inputView.getText().toString();
    }

    public void setText(String searchText) {
        inputView.setText(searchText);
    }

    public EditText getSearchInputView() {
        return inputView;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void clearText() {
        inputView.setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When collapsed, the default LinearLayoutCompat measurement is used unchanged.
        if(isInputHidden()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Example: 1080 px available, icon 120, cancel 96 and input margins 16 give the input 1080
        // − 216 − 35 − 16 = 813 px EXACTLY; a negative result is clamped to 0.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = 0;

        measureChildWithMargins(searchIconView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        totalWidth += searchIconView.getMeasuredWidth();

        measureChildWithMargins(cancelButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
        totalWidth += cancelButton.getMeasuredWidth();
        ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) inputView.getLayoutParams();
        int marginWidth = marginLP.leftMargin + marginLP.rightMargin;
        int availableWidth = maxWidth - totalWidth - (7 * 5) - marginWidth;
        int inputViewWidth = Math.max(availableWidth, 0);
        inputView.measure(MeasureSpec.makeMeasureSpec(inputViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec);

        int inputMeasuredWidth = inputView.getMeasuredWidth();
        int finalWidth = totalWidth + inputMeasuredWidth;
        // The row is then measured with an exact width of icon plus cancel plus input, leaving out
        // the margins and the fixed 35 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        // If the parent's pass widened the input beyond the computed width, it is measured once
        // more at inputViewWidth so it keeps that size.
        if(inputMeasuredWidth < inputView.getMeasuredWidth()) {
            inputView.measure(MeasureSpec.makeMeasureSpec(inputViewWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }


    /**
     * Kept as one instance so removeCallbacks can cancel a show that was posted but has not run
     * yet.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            UiUtils.showKeyboard(getContext(), inputView);
        }
    };

    /**
     * Showing is posted to the view's message queue rather than run at once; hiding first removes
     * any pending show so it cannot reopen the keyboard afterwards.
     */
    protected void setKeyboardVisibility(boolean isKeyboardVisible) {
        if(isKeyboardVisible) {
            post(showKeyboardRunnable);
        } else {
            removeCallbacks(showKeyboardRunnable);
            UiUtils.hideKeyboard(inputView);
        }
    }

    public interface SearchListener {
        void onQueryChanged(String query);
        void onCancel();
    }
}
