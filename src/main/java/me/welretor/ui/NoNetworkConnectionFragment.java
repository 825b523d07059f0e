/*
 * Shows a slide-in banner with a network error message. The layout and both animations are
 * prepared in onCreateView, and showContainer, hideContainer and setErrorMessage act on the bound
 * views afterwards.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment showing a no network connection message that can be slid in and hidden.
 *
 */
public class NoNetworkConnectionFragment extends Fragment {

    @BindView(R.id.no_connection_parent_layout)
    LinearLayout mContainer;
    @BindView(R.id.no_connection_message_textview)
    TextView mErrorMessageTextView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    public void showContainer() {
        // The null check makes show and hide no-ops before onCreateView has bound the views.
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
            mContainer.startAnimation(slideInAnimation);
        }
    }

    public void hideContainer() {
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Sets the error message, or the default one if no message is provided
     */
    public void setErrorMessage(String message) {
        String resultMessage = message;
        // Null, empty or whitespace-only messages fall back to the default no-connection string.
        if (StringUtils.isBlank(message)) {
            resultMessage = getString(R.string.no_network_connection_found_);
        }
        // Unlike show and hide, this is not null-guarded, so it must be called only after
        // onCreateView.
        mErrorMessageTextView.setText(resultMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Animations are loaded here, so they exist only once the view is created, which matches
        // the null checks in show and hide.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        View view = inflater.inflate(R.layout.no_connection_layout, container, false);
        // Binding after inflation fills mContainer and mErrorMessageTextView from this fragment's
        // view.
        ButterKnife.bind(this, view);
        return view;
    }
}
