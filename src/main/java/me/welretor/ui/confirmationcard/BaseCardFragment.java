package me.welretor.ui.confirmationcard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.welretor.ui.util.UiUtils;

/**
 * Shared card state: button text resource, click listener and button colour. The text and listener
 * live only in fields, so the host activity makes its cards anew rather than restore them.
 */
public class BaseCardFragment extends Fragment {

    private int buttonText;
    private View.OnClickListener clickListener;
    private int buttonColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button colour follows the action bar colour and needs an attached activity, so it is
        // only valid from onCreate on.
        buttonColor = UiUtils.getActionBarColor((Context) getActivity());
    }

    protected int getButtonText() {
        return buttonText;
    }

    protected void setButtonText(int buttonText) {
        this.buttonText = buttonText;
    }

    protected View.OnClickListener getClickListener() {
        return clickListener;
    }

    protected void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    protected int getButtonColor() {
        return buttonColor;
    }
}
