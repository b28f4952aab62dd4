package com.solbetro.cherywatch.activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.solbetro.cherywatch.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The watch's track (WGS-84, as ParseBlueToothData keeps it) drawn on the map in the map's GCJ-02. */
@Config(instrumentedPackages = "com.amap.api.maps", shadows = MapActivityTest.ShadowAMap.class)
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** The map renderer is a host: the lines handed to it are kept for the test. */
    @Implements(AMap.class)
    public static class ShadowAMap {
        /**
         * Static, so it outlives a test; each test clears it first.
         */
        static final List<PolylineOptions> sLines = new ArrayList<>();

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            sLines.add(options);
            // Nothing is drawn; only the options are kept.
            return null;
        }
    }

    @Test
    public void watchTrackIsDrawnConverted() {
        ShadowAMap.sLines.clear();
        ArrayList<LatLng> track = new ArrayList<>();
        track.add(new LatLng(31.230416, 121.473701));
        track.add(new LatLng(31.231416, 121.474701));
        track.add(new LatLng(31.232416, 121.475701));
        // The track is set before the activity is built so it is there when the map draws.
        BaseApplication.getBaseApplication().setGpsList(track);
        Robolectric.buildActivity(MapActivity.class).setup();

        // All three points go into a single polyline.
        assertEquals(1, ShadowAMap.sLines.size());
        List<LatLng> drawn = ShadowAMap.sLines.get(0).getPoints();
        assertEquals(3, drawn.size());
        // GCJ-02 is WGS-84 moved a few hundred metres in Shanghai (about -0.0019 latitude, +0.0045 longitude).
        assertEquals(track.get(0).latitude - 0.0019, drawn.get(0).latitude, 0.0005);
        assertEquals(track.get(2).longitude + 0.0045, drawn.get(2).longitude, 0.0005);
    }
}
