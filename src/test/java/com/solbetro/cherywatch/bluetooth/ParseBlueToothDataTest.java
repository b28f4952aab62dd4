package com.solbetro.cherywatch.bluetooth;

import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.CheryBleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Rules of the watch's settings replies that decide whether a job sees them. */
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
        mParser.getCheryWatchData(mDevice, CheryBleConstants.frame(0x04, 0x07, new byte[]{1, 1, (byte) 180}), null, null);
        assertEquals(180, DataManager.getInstance().getSportTarget().getSportMaxHeartRemind());
        assertEquals(1, DataManager.getInstance().getSportTarget().getHeartSwitch());
    }
}
