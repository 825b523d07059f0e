// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.SupportMapFragment (the real one hosts a
// map view drawn by the Play services APK). An androidx Fragment with an empty view; getMapAsync hands the callback
// this fragment's GoogleMap stand-in, on the main thread after the call returns, as the real one does. Written from
// MapReadyFragment (which extends it) and the map screens that add it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            // A fragment that has left its activity by then has no map to give.
            if (!isAdded()) {
                return;
            }
            if (map == null) {
                map = new GoogleMap(requireContext(), getView());
            }
            callback.onMapReady(map);
        });
    }
}
