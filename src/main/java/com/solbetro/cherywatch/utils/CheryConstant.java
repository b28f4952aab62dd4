package com.solbetro.cherywatch.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Shared constants: the GATT characteristic UUIDs each device type uses (full 128-bit, lower
 * case, as UUID.toString() gives them) and the "special sport running" flag.
 */
public class CheryConstant {

    /** Set while a phone-tracked sport is running. */
    public static boolean IS_IN_SPECIAL_SPORT = false;

    /** Band (type 0): [0] write, [1] notify. */
    public static final List<String> DEVICE_0_GATT_CHARACTERISTIC = Arrays.asList(
            "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Chery/EXCEED watch (type 1): [0] step read, [1] notify, [2] write, [3] notify (bulk replies),
     * then battery level and software revision.
     */
    public static final List<String> WATCH_DEVICE_CHERY = Arrays.asList(
            "0000fee1-0000-1000-8000-00805f9b34fb",
            "0000fee2-0000-1000-8000-00805f9b34fb",
            "0000fee3-0000-1000-8000-00805f9b34fb",
            "0000fee4-0000-1000-8000-00805f9b34fb",
            "00002a19-0000-1000-8000-00805f9b34fb",
            "00002a28-0000-1000-8000-00805f9b34fb");

    /** Other watch (type 2): [0] write, [1] notify. */
    public static final List<String> DEVICE_2_GATT_CHARACTERISTIC = Arrays.asList(
            "0000fff2-0000-1000-8000-00805f9b34fb",
            "0000fff1-0000-1000-8000-00805f9b34fb");
}
