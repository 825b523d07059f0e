/*
 * Shows one badge as a confirmation card: its name, description and image, plus an action button.
 * The badge arrives as a serialized argument that onCreate reads, and onCreateView fills the view
 * from it. The button's text, listener and colour come from the base card state, so the host
 * activity must set them before the view is built.
 */
package me.welretor.ui.confirmationcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class BadgeFragment extends BaseCardFragment {

    private Badge item;

    /**
     * Keeps the badge in the arguments bundle under "ARGS", and fragment arguments are kept when
     * the framework recreates the fragment.
     */
    public static BadgeFragment newInstance(Badge item) {
        Bundle args = new Bundle();
        args.putSerializable("ARGS", item);
        BadgeFragment fragment = new BadgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (Badge) getArguments().getSerializable("ARGS");
        if (item == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        View v = inflater.inflate(R.layout.confirmation_card_badge, null);
        ((TextView)v.findViewById(R.id.confirmation_card_badge_name)).setText(item.getName());
        ((TextView)(v.findViewById(R.id.confirmation_card_badge_description))).setText(item.getDescription());

        ImageView imageView = v.findViewById(R.id.confirmation_card_badge_image);

        // An IllegalArgumentException while building the image request is logged, and the card is
        // still returned without an image.
        try {
            PicassoProvider.getPicasso(getActivity())
                    .load(item.getImageUrl())
                    .fit()
                    .centerInside()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            Logger.error("Image URL is null", e);
        }

        Button button = v.findViewById(R.id.confirmation_card_badge_button);
        button.setText(getButtonText());
        button.setOnClickListener(getClickListener());
        button.setBackgroundColor(getButtonColor());
        return v;
    }
}
