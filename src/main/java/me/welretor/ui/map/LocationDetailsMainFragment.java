/*
 * Shows one booth's details, with two buttons that swap a child fragment between the booth's
 * agenda and its exhibitor list. The booth arrives in the arguments bundle. onCreateView sets the
 * title, decides whether the button bar is shown, wires both buttons and picks the first child to
 * show. updateTabStyles and showTabFragment are shared by the click handlers and that first pick,
 * so styling and child content change together.
 */
package me.welretor.ui.map;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.util.UiUtils;

public class LocationDetailsMainFragment extends BaseFragment {


    @BindView(R.id.agenda_button)
    TextView mAgendaButton;

    @BindView(R.id.agenda_secondary_button)
    TextView mExhibitorButton;

    @BindView(R.id.button_container)
    LinearLayout mButtonContainer;

    public static LocationDetailsMainFragment newInstance(MapBooth mapBooth) {
        LocationDetailsMainFragment locationDetailsMainFragment = new LocationDetailsMainFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("location_view_model", mapBooth);
        locationDetailsMainFragment.setArguments(bundle);

        return locationDetailsMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.main_agenda_layout, container, false);
        ButterKnife.bind(this, view);

        if (getActivity() instanceof TabFragmentActivity) {
            TabFragmentActivity tabFragmentActivity = (TabFragmentActivity) getActivity();
            // Always selects the first tab when hosted by a TabFragmentActivity.
            tabFragmentActivity.selectTab(0);
        }

        mExhibitorButton.setText(getString(R.string.exhibitors));


        // Without a booth argument only the bare layout is returned: no title, unwired buttons and
        // no child fragment.
        if (getArguments() != null && getArguments().getSerializable("location_view_model") != null) {
            final MapBooth mapBooth = (MapBooth) getArguments().getSerializable("location_view_model");

            setTitleText(mapBooth.boothName);



            // The bar shows only when both lists have entries, e.g. 3 agenda items and 0
            // exhibitors hides it and leaves the agenda alone on screen.
            if (mapBooth.countAgenda() > 0 && mapBooth.countExhibitors() > 0) {
                mButtonContainer.setBackgroundColor(UiUtils.getActionBarColor(getActivity()));
            } else {
                mButtonContainer.setVisibility(View.GONE);
            }

            mAgendaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateTabStyles(mAgendaButton, mExhibitorButton);
                    showAgenda(mapBooth);
                }
            });

            mExhibitorButton.setVisibility((mapBooth.countExhibitors() > 0) ? View.VISIBLE : View.GONE);

            mExhibitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateTabStyles(mExhibitorButton, mAgendaButton);
                    showExhibitors(mapBooth);
                }
            });

            // Agenda is the default whenever it has any entry; otherwise the exhibitor list is
            // shown.
            if (mapBooth.countAgenda() > 0) {
                showAgenda(mapBooth);
                updateTabStyles(mAgendaButton, mExhibitorButton);
            } else {
                showExhibitors(mapBooth);
                updateTabStyles(mExhibitorButton, mAgendaButton);
            }
        }


        return view;
    }

    private void showAgenda(MapBooth mapBooth) {
        showTabFragment(AgendaViewFragment.newInstance(mapBooth.getAgendaTitles(), mapBooth.boothName));
    }

    private void showExhibitors(MapBooth mapBooth) {
        showTabFragment(ExhibitorListFragment.newLocationInstance(mapBooth.boothName));
    }

    private void updateTabStyles(TextView primaryButton, TextView secondaryButton) {
        // Styling runs only while the bar is visible. Both button backgrounds must be
        // GradientDrawable or the casts throw. The selected button gets a white fill with
        // action-bar-colored text and the other the reverse, each with a 2-pixel white stroke.
        if (mButtonContainer.getVisibility() == View.VISIBLE) {
            GradientDrawable backgroundSelector = (GradientDrawable) primaryButton.getBackground();
            backgroundSelector.setStroke(2, Color.WHITE);
            backgroundSelector.setColor(Color.WHITE);

            GradientDrawable other = (GradientDrawable) secondaryButton.getBackground();
            other.setColor(UiUtils.getActionBarColor(getActivity()));
            other.setStroke(2, Color.WHITE);

            secondaryButton.setTextColor(Color.WHITE);
            primaryButton.setTextColor(UiUtils.getActionBarColor(getActivity()));
        }
    }

    private void showTabFragment(Fragment fragment) {
        // Replaces whatever occupies agenda_main_container with a fade and skips the back stack,
        // so Back leaves the screen instead of stepping through earlier tabs.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.agenda_main_container, fragment, null)
                .commit();
    }

}
