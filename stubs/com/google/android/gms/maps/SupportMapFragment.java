// Stand-in for Google Maps' SupportMapFragment (Play services are not available here): shows a plain grey view and hands out one GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback cb : callbacks) {
            cb.onMapReady(getMap());
        }
    }

    /** Calls back now if the map view exists, otherwise once it has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, though Google Maps requires getMapAsync to be called on the
        // main thread.
        if (getView() != null) {
            callback.onMapReady(getMap());
        } else {
            pending.add(callback);
        }
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this::getView);
        }
        return map;
    }
}
