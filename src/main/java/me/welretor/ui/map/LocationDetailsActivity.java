/*
 * Detail screen for one map booth. The booth travels as an extra under location_view_model and is
 * handed to LocationDetailsMainFragment, shown through TabFragmentActivity.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;

public class LocationDetailsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, MapBooth mapBooth) {
        Intent intent = new Intent(context, LocationDetailsActivity.class);
        intent.putExtra("location_view_model", mapBooth);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields null, which is passed on as is; the fragment then shows no booth
        // content.
        MapBooth boothDetailsMetaData = (MapBooth) getIntent().getSerializableExtra("location_view_model");

        LocationDetailsMainFragment mainFragment = LocationDetailsMainFragment
                .newInstance(boothDetailsMetaData);

        showFragment(mainFragment);
    }
}
