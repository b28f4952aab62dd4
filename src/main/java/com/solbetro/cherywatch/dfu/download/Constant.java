package com.solbetro.cherywatch.dfu.download;

/**
 * Download folders, set by the pages that use them.
 */
public class Constant {

    // Firmware (AirUpgradeActivity, "/ota").
    public static String FILE_PATH;

    // The GPS assistance file (HomeActivity, "/ublox").
    public static String GPS_FILE_PATH;
}
