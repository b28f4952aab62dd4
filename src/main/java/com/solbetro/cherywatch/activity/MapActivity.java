/*
 * Draws the track kept in BaseApplication on a map: each point is converted with
 * GpsUtil.gps84Togcj02, the points become one polyline, and the camera fits their bounds. Each
 * lifecycle callback is passed on to the MapView.
 */
package com.solbetro.cherywatch.activity;

import android.os.Bundle;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.utils.GpsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the track the watch sent (WGS-84 points kept in BaseApplication) on the map, converted to
 * the map's GCJ-02 coordinates.
 */
public class MapActivity extends BaseActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMapView = findViewById(R.id.mapView);
        // The MapView needs its own lifecycle calls, starting with onCreate and the saved state,
        // before its map is used.
        mMapView.onCreate(savedInstanceState);
        showTrack(mMapView.getMap());
    }

    private void showTrack(AMap aMap) {
        List<LatLng> gpsList = BaseApplication.getBaseApplication().getGpsList();
        // With no track or an empty one, no line is drawn and the camera stays at the map's
        // default.
        if (gpsList == null || gpsList.isEmpty()) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        // The bounds are built from the converted points, so the camera frames exactly the line
        // that is drawn.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng gps : gpsList) {
            DPoint point = GpsUtil.gps84Togcj02(this, gps.latitude, gps.longitude);
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            points.add(latLng);
            bounds.include(latLng);
        }
        aMap.addPolyline(new PolylineOptions().addAll(points).width(10)
                .color(getResources().getColor(R.color.color_ae_6c_f9)));
        // Fits every point with 50 pixels of padding on each side.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
