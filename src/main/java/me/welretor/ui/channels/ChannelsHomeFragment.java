package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import me.welretor.ChannelPreferences;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.ToolbarActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UiUtils;

public class ChannelsHomeFragment extends BaseFragment {

    private Context context;
    private Intent intent;
    private FloatingActionButton floatingButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        intent = ToolbarActivity.getIntentFromBundle(getArguments());

        View v = inflater.inflate(R.layout.channels_room_list_layout, container, false);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.headlines_fragment, new ChannelRoomListFragment())
                .commit();

        setupFloatingButton(v, context);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title;
        if (intent.hasExtra("TITLE")) {
            title = intent.getStringExtra("TITLE");
        } else {
            title = getResources().getString(R.string.messages);
        }
        setTitleText(title);
    }


    @Override
    public boolean handleBackPress(int sourceId) {
        ChannelPreferences.setNewMessage(context, false);
        return super.handleBackPress(sourceId);
    }

    private void setupFloatingButton(View v, final Context context) {
        floatingButton = v.findViewById(R.id.button_floating_action);

        // Adjust margins if we're using the more menu
        if (((MainTabActivity) getActivity()).getBarMode() == MainTabActivity.BottomBarMode.MORE_MENU) {
            // Default margins on all sides
            UiUtils.setMargins(floatingButton, 16, 16, 16, 16);
        } else {
            // Default top/right/left margins, bottom margin clears the bottom bar
            UiUtils.setMargins(floatingButton, 16, 16, 16, (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density));
        }

        floatingButton.setColorNormal(UiUtils.getActionBarColor(context));
        floatingButton.setColorPressed(UiUtils.darkenColorHsv(context, 0.9f));
        floatingButton.setColorRipple(UiUtils.getDarkVariant(context));
        ImageUtils.setTint(floatingButton.getDrawable(), Color.WHITE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().withMetricType("action")
                        .withIdentifier("addChatButton")
                        .withProperty("View", (Object) "chat")
                        .send();
                Intent intent = ChannelsAttendeeListActivity.createIntent(context);
                startActivity(intent);
            }
        });

    }

    @Override
    public String getScreenName() {
        return "list";
    }
}
