/*
 * Feeds hand-built watch frames to ParseBlueToothData and checks what lands on the bound device,
 * on the sport target and on the GPS list. setUp binds a fresh type-1 device before each test, and
 * tearDown clears the sport target, which is kept in preferences.
 */
package com.solbetro.cherywatch.bluetooth;

import com.amap.api.maps.model.LatLng;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.CheryBleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Rules of the watch's settings replies that decide whether a page sees them. */
@RunWith(RobolectricTestRunner.class)
public class ParseBlueToothDataTest {

    private final ParseBlueToothData mParser = new ParseBlueToothData();
    private Device mDevice;

    @Before
    public void setUp() {
        mDevice = new Device();
        mDevice.setDevice_type(1);
        DataManager.getInstance().saveBindDevice(mDevice);
    }

    /** Preferences (a static singleton) outlive the test. */
    @After
    public void tearDown() {
        DataManager.getInstance().saveSportTarget(null);
    }

    /**
     * A 2-byte payload makes a longer frame, which is ignored; the 1-byte payload gives the exact
     * 12-byte frame, which sets the switch to 1.
     */
    @Test
    public void settingsRepliesMustHaveTheirExactLength() {
        byte[] longer = CheryBleConstants.frame(0x04, 0x08, new byte[]{1, 0});
        mParser.getCheryWatchData(mDevice, longer, null, null);
        assertEquals(0, DataManager.getInstance().getBindDevice().getSitTimeSwitch());

        byte[] sedentary = CheryBleConstants.frame(0x04, 0x08, new byte[]{1});
        assertEquals(12, sedentary.length);
        mParser.getCheryWatchData(mDevice, sedentary, null, null);
        assertEquals(1, DataManager.getInstance().getBindDevice().getSitTimeSwitch());
    }

    @Test
    public void heartAlarmMaximumOver127() {
        // Cast to a byte, 180 is -76, so the maximum must be read unsigned to come back as 180.
        mParser.getCheryWatchData(mDevice, CheryBleConstants.frame(0x04, 0x07, new byte[]{1, 1, (byte) 180}), null, null);
        assertEquals(180, DataManager.getInstance().getSportTarget().getSportMaxHeartRemind());
        assertEquals(1, DataManager.getInstance().getSportTarget().getHeartSwitch());
    }

    @Test
    public void liveHeartRateIsReportedOnceAMinuteAndKeepsTheDaysMinimum() {
        final List<Integer> reported = new ArrayList<>();
        // The anonymous Home records each reported rate and is never started; the parser only
        // calls it back.
        HomeActivity home = new HomeActivity() {
            @Override
            public void reportHeartData(HeartBeatBean bean) {
                reported.add(bean.getRate());
            }
        };
        // The last hex byte is the rate, so 50 is 80 and 5a is 90; the repeated 80 is not reported
        // again, so 80 and 90 are reported.
        for (String packet : new String[]{"1650", "1650", "165a"}) {
            mParser.parseHeartRate(mDevice, packet, home);
        }
        assertEquals(Arrays.asList(80, 90), reported);
        assertEquals(80, mDevice.getMinHeartNum());
        assertEquals(90, mDevice.getMaxHeartNum());
    }

    @Test
    public void trackPointsUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the point must still parse. The finally
        // block restores the old locale even if parsing throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            // One 24-byte point follows the first 17 bytes; latitude and longitude go in at
            // offsets 12 and 16 of that point.
            byte[] track = new byte[17 + 24];
            track[0] = 0x03;
            track[2] = 0x01;
            track[9] = 0x52;
            // The value is in millionths of a degree: 31234567 reads as 31.234567.
            CheryBleConstants.putU32(track, 17 + 12, 31234567);
            CheryBleConstants.putU32(track, 17 + 16, 121500000);
            mParser.getCheryWatchData(mDevice, track, null, null);
        } finally {
            Locale.setDefault(locale);
        }
        LatLng point = BaseApplication.getBaseApplication().getGpsList().get(0);
        assertEquals(31.234567, point.latitude, 1e-5);
        assertEquals(121.5, point.longitude, 1e-5);
    }
}
