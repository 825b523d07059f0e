/*
 * Poll answer row that shows an option name, a percentage label and a bar whose layout weight
 * follows the percentage. It inflates its own layout into itself, binds the child views and
 * colours the bar and label with the action bar colour. Callers switch between a clickable select
 * mode and a results mode with setSelectMode, and mark the user's choice with setAnswerSelected.
 * The selected flag that setAnswerSelected stores also picks the background when results mode is
 * applied later.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class PollAnswerItemView extends RelativeLayout {

    @BindView(R.id.poll_answer_name) TextView mName;
    @BindView(R.id.poll_answer_percent) TextView mPercent;
    @BindView(R.id.poll_answer_progress) View mProgressBar;
    @BindView(R.id.poll_answer_progress_container) LinearLayout mProgressBarContainer;

    private int highlightColor;

    private Context context;

    private String optionId;

    private boolean selected = false;

    /**
     * Only this two-argument constructor exists, so creating the view needs an AttributeSet, as
     * layout inflation supplies.
     */
    public PollAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setPercent(int percent) {
        // The value fills both the label, e.g. 40 gives "40%", and the bar's weight inside its
        // LinearLayout, so the bar's share of the row grows with it.
        mPercent.setText(percent + "%");
        ((LinearLayout.LayoutParams) mProgressBar.getLayoutParams()).weight = percent;
    }

    public void setSelectMode(boolean selectMode) {
        if (selectMode) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.v3_transparent_button_background_selector));
            // INVISIBLE keeps the label's space, so rows do not shift when results appear.
            mPercent.setVisibility(INVISIBLE);
        } else {
            // Reads the flag stored by setAnswerSelected, so call that first when both are set.
            if (selected) {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_answer_background_color));
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            mPercent.setVisibility(VISIBLE);
        }
    }

    public void setAnswerSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_answer_background_color));
            mName.setTextColor(UiUtils.getActionBarColor(context));
            mName.setTypeface(null, Typeface.ITALIC);
            mPercent.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mPercent.setBackgroundColor(highlightColor);
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.v3_transparent_button_background_selector));
            mName.setTextColor(ContextCompat.getColor(getContext(), R.color.poll_answer_out_of_focus_text_color));
            mName.setTypeface(null, Typeface.NORMAL);
            mPercent.setTextColor(highlightColor);
            mPercent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poll_answer_background_color));
        }
    }

    private void setupViews() {
        // Inflating with this as root places the layout's views under this RelativeLayout, where
        // ButterKnife.bind then finds them.
        LayoutInflater.from(context).inflate(R.layout.poll_answer_item, this);
        ButterKnife.bind(this);
        highlightColor = UiUtils.getActionBarColor(context);
        mProgressBar.setBackgroundColor(highlightColor);
        mPercent.setTextColor(highlightColor);
        // Every row starts at 0% until results arrive.
        setPercent(0);

        UiUtils.enableLayoutTransitions(mProgressBarContainer);
    }
}
