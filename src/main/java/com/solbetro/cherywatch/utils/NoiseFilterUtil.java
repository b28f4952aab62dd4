package com.solbetro.cherywatch.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;

/**
 * Drops GPS jumps from a sport track: a fix is kept only if reaching it from the last kept point of
 * the segment needs no more than MAX_SPEED.
 */
public class NoiseFilterUtil {

    // Metres per second; faster than any of the sports (cycling included), slower than a GPS jump.
    private static final float MAX_SPEED = 20;

    // The segment being filtered, known by its first point, and its last kept point and time.
    private static LatLng mSegmentFirstPoint;
    /**
     * Static, so only one track can be filtered at a time.
     */
    private static LatLng mLastPoint;
    private static long mLastTime;

    /**
     * @param firstPoint the first point of the current segment
     * @param location   the new fix
     * @param scanSpan   the interval between fixes in ms
     * @return the fix's point, or null when it is noise
     */
    public static LatLng filterNoise(LatLng firstPoint, AMapLocation location, int scanSpan) {
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        // A new segment (a new session, or a resume) starts from its own first point, taken one
        // interval before this fix.
        if (firstPoint != mSegmentFirstPoint) {
            // Compared by identity, so the caller must pass the same LatLng object for a whole
            // segment.
            mSegmentFirstPoint = firstPoint;
            mLastPoint = firstPoint;
            mLastTime = location.getTime() - scanSpan;
        }
        // At least one interval, so fixes without a time are spaced by the interval.
        long interval = Math.max(location.getTime() - mLastTime, scanSpan);
        float distance = CoordinateConverter.calculateLineDistance(
                new DPoint(mLastPoint.latitude, mLastPoint.longitude),
                new DPoint(point.latitude, point.longitude));
        // E.g. with a 2000 ms interval a fix may be up to 40 m away; one 60 m away is dropped.
        if (distance > MAX_SPEED * interval / 1000f) {
            return null;
        }
        // Dropped fixes leave the last point and time as they were, so the next fix gets a longer
        // interval and a wider allowance.
        mLastPoint = point;
        mLastTime = location.getTime();
        return point;
    }
}
