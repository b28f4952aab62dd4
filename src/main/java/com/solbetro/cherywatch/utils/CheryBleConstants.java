package com.solbetro.cherywatch.utils;

import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Frames of the type 1 (Chery) watch. Multi-byte numbers are little-endian unless said otherwise.
 * The app writes to CheryConstant.WATCH_DEVICE_CHERY[2] in pieces of at most 20 bytes; the watch
 * notifies on [1] (command frames and events) and [3] (data frames), also in pieces, and
 * BluetoothLeService joins the pieces by frameLength() before handing a frame on.
 *
 * Command frame, both ways:
 *   [0] AB  [1] 00  [2..3] u16 length of [6..]  [4..5] u16 sum of the bytes [6..]
 *   [6] command  [7] 01 (version)  [8] key  [9..10] u16 value length  [11..] value
 * A query is the command with an empty value; the watch answers with the same command and key
 * and the value laid out as the setter sends it. Setters get no answer.
 *   02 device  01 battery      answer [percent] (the service hands it on as a hex string)
 *              02 version      answer ASCII text
 *              03 find device  -
 *              04 time         [u32 Unix seconds]
 *              05 enter DFU    answer [00] = accepted; the watch then restarts into its boot
 *                              loader, which advertises on the address + 1
 *   03 push    01 call         [mode: 0 ringing, 1 ended][len][len bytes UTF-8 name or number]
 *              02 message      [app][len][len bytes UTF-8 "content\0name\0" or plain text]
 *              03 weather      [u16 now code][s8 now temperature][n] n x [u16 code][s8 min][s8 max],
 *                              then the city in UTF-8 (codes are the weather service's codes)
 *   04 setting 04 alarms       [count] + 10 x [u16 minute of day][repeat mask, bit i = day i][on]
 *              07 heart alarm  [switch][switch][max bpm]
 *              08 sedentary    [switch]
 *              09 raise-to-wake [switch][start h][start min][end h][end min]
 *              0A dial         [style 1-4]
 *              12 pills        [switch] + 3 x [u16 minute of day][20 bytes GB2312 name]
 *                              + [u16 sum of the 67 bytes before it]
 *              13 drink        [switch][start h][start min][end h][end min][every h][every min]
 *              18 remote shutter [switch]
 *   05 file    01 start        [u32 length][16 bytes MD5][u32 date, Unix seconds][00][way]
 *                              answer [status]
 *              02 piece        up to 200 bytes of the file; answer [status 00 = kept, else failed]
 *              03 file info    answer [have file 0/1][u32 length][u32 date]
 *   06 data    01 track, 02 heart, 03 sleep, 05 steps
 *                              [u32 data version][u8 org]; answered with a data frame
 *
 * Data frame, watch to app (17-byte header):
 *   [0] 03  [1] 00  [2] kind (01 track, 02 heart, 03 sleep, 05 steps)  [3..4] u16 frame length
 *   [5..8] data version  [9] 52 = data, 53 = no data for this version: ask again with the
 *   version in [5..8] and org 1  [10..12] 00  [13..14] u16 segment length  [15..16] u16 segment
 *   count (both used by sleep only, 0 otherwise); body from [17]:
 *   steps  [u32 Unix seconds of the day's start][8 x 00][u32 resting calories]
 *          24 hours x [u16 steps][u16 metres] [u32 active calories]          (133 bytes)
 *   heart  [u32 Unix seconds of slot 0][u16 slot seconds = 120][u16 slots] then one byte
 *          per slot, 0 = no reading
 *   sleep  segments, each [u32 Unix seconds of its first record][u16 records n][00 00]
 *          n x [u32 Unix seconds][u32 state: 0 fell asleep, 1 light, 2 deep, 3 awake],
 *          segment length 8 + 8n; the app reads the segment with the latest start
 *   track  points, each [u32 Unix seconds][8 x 00][s32 latitude][s32 longitude][4 x 00],
 *          degrees x 1000000
 *
 * Event frames, watch to app, 3 bytes: 01 01 01 = find the phone, 01 01 02 = camera shutter
 * pressed (the watch's camera screen is opened by BluetoothManager.switchToTakePhone).
 *
 * BluetoothManager also writes its own frames FE EA 10 [whole length][command][arguments]
 * (user info 12, step target 16, unit 1A, sedentary window 73, sport 68, camera 66).
 */
public class CheryBleConstants {

    /**
     * One byte each; any value above 255 keeps only its low byte.
     */
    public static byte[] handLight(int sw, int startHour, int startMinute, int endHour, int endMinute) {
        return frame(0x04, 0x09, bytes(sw, startHour, startMinute, endHour, endMinute));
    }

    public static byte[] dialSetting(int style) {
        return frame(0x04, 0x0A, bytes(style));
    }

    public static byte[] drinkWater(int sw, int startHour, int startMinute, int endHour, int endMinute,
                                    int everyHour, int everyMinute) {
        return frame(0x04, 0x13, bytes(sw, startHour, startMinute, endHour, endMinute, everyHour, everyMinute));
    }

    public static byte[] sedentaryReminder(int sw) {
        return frame(0x04, 0x08, bytes(sw));
    }

    public static byte[] alarmClockSetting(int open1, int repeat1, int hour1, int minute1,
                                           int open2, int repeat2, int hour2, int minute2,
                                           int open3, int repeat3, int hour3, int minute3) {
        // Four ints per alarm, in the order open, repeat, hour, minute.
        int[] alarms = {open1, repeat1, hour1, minute1, open2, repeat2, hour2, minute2, open3, repeat3, hour3, minute3};
        // One count byte plus 10 slots of 4 bytes; slots 4 to 10 stay zero.
        byte[] value = new byte[41];
        value[0] = 3;
        for (int i = 0; i < 3; i++) {
            // Minute of day, e.g. 7:30 gives 450, sent as C2 01.
            putU16(value, 1 + i * 4, alarms[i * 4 + 2] * 60 + alarms[i * 4 + 3]);
            value[3 + i * 4] = (byte) alarms[i * 4 + 1];
            value[4 + i * 4] = (byte) alarms[i * 4];
        }
        return frame(0x04, 0x04, value);
    }

    public static byte[] findDevice() {
        return frame(0x02, 0x03, new byte[0]);
    }

    /**
     * length is sent as given and is not checked against text.
     */
    public static byte[] phoneReminder(int mode, int length, byte[] text) {
        return frame(0x03, 0x01, join(bytes(mode, length), text));
    }

    public static byte[] smartReminder(int app, int length, byte[] text) {
        return frame(0x03, 0x02, join(bytes(app, length), text));
    }

    public static byte[] getBattery() {
        return frame(0x02, 0x01, new byte[0]);
    }

    public static byte[] getVersion() {
        return frame(0x02, 0x02, new byte[0]);
    }

    public static byte[] getHandRateWaring() {
        return frame(0x04, 0x07, new byte[0]);
    }

    public static byte[] getTakePill() {
        return frame(0x04, 0x12, new byte[0]);
    }

    public static byte[] getSedentaryReminder() {
        return frame(0x04, 0x08, new byte[0]);
    }

    public static byte[] getHandLight() {
        return frame(0x04, 0x09, new byte[0]);
    }

    public static byte[] getAlarmClock() {
        return frame(0x04, 0x04, new byte[0]);
    }

    public static byte[] remoteSwitch() {
        return frame(0x04, 0x18, new byte[0]);
    }

    public static byte[] drinking() {
        return frame(0x04, 0x13, new byte[0]);
    }

    public static byte[] getStepNumber(int version, int org) {
        return dataQuery(0x05, version, org);
    }

    public static byte[] getHeartRate(int version, int org) {
        return dataQuery(0x02, version, org);
    }

    public static byte[] getSleepData(int version, int org) {
        return dataQuery(0x03, version, org);
    }

    /**
     * The version bytes go in as given, where the other data queries write an int little-endian.
     */
    public static byte[] getMotionTrail(byte[] version, int org) {
        return frame(0x06, 0x01, join(version, bytes(org)));
    }

    /**
     * The seconds come big-endian from BluetoothManager and go out little-endian.
     */
    public static byte[] setCurrentTime(byte[] seconds) {
        // seconds needs at least 4 bytes; only the first four are used.
        return frame(0x02, 0x04, bytes(seconds[3], seconds[2], seconds[1], seconds[0]));
    }

    public static byte[] enterDfu() {
        return frame(0x02, 0x05, new byte[0]);
    }

    public static byte[] heartRateWaring(int sw, int sw2, int max) {
        return frame(0x04, 0x07, bytes(sw, sw2, max));
    }

    public static byte[] takePills(int sw, int hour1, int minute1, String name1, int hour2, int minute2, String name2,
                                   int hour3, int minute3, String name3) {
        // 1 switch byte, three 22-byte pills at 1, 23 and 45, then the 2-byte sum at 67: 69 bytes.
        byte[] value = new byte[69];
        value[0] = (byte) sw;
        putPill(value, 1, hour1, minute1, name1);
        putPill(value, 23, hour2, minute2, name2);
        putPill(value, 45, hour3, minute3, name3);
        putU16(value, 67, checksum(value, 0, 67));
        return frame(0x04, 0x12, value);
    }

    public static byte[] setRemoteSwitch(int sw) {
        return frame(0x04, 0x18, bytes(sw));
    }

    public static byte[] setWeather(List<CheryWeatherBean.DailyForecastBean> days, String city,
                                    CurrentWeatherBean now) {
        // 4 bytes for now plus 4 per day; the day count must fit one byte.
        byte[] value = new byte[4 + days.size() * 4];
        // A code or temperature that is not a whole number, e.g. "12.5", throws
        // NumberFormatException.
        putU16(value, 0, Integer.parseInt(now.getCond_code()));
        // Temperatures go as signed bytes, so -5 is sent as FB.
        value[2] = (byte) Integer.parseInt(now.getTmp());
        value[3] = (byte) days.size();
        for (int i = 0; i < days.size(); i++) {
            putU16(value, 4 + i * 4, Integer.parseInt(days.get(i).getCond_code_d()));
            value[6 + i * 4] = (byte) Integer.parseInt(days.get(i).getTmp_min());
            value[7 + i * 4] = (byte) Integer.parseInt(days.get(i).getTmp_max());
        }
        return frame(0x03, 0x03, join(value, utf8(city)));
    }

    /**
     * "2024-5-3" gives local midnight of that day in milliseconds, 0 if the text is no date.
     */
    public static long timeToStamp(String date) {
        try {
            // Uses the default time zone; "2024-05-03" is read as well.
            return new SimpleDateFormat("yyyy-M-d").parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static byte[] intToByteArray(int value) {
        // Little-endian, e.g. 0x01020304 gives 04 03 02 01.
        byte[] bytes = new byte[4];
        putU32(bytes, 0, value);
        return bytes;
    }

    public static byte[] startFileUp(int length, byte[] md5, byte[] date, int reserved, int way) {
        byte[] value = new byte[4];
        putU32(value, 0, length);
        // 4 + 16 + 4 + 2 = 26 bytes when md5 and date have the expected sizes; both go in as
        // given.
        return frame(0x05, 0x01, join(join(value, md5), join(date, bytes(reserved, way))));
    }

    public static byte[] fileUpCon(byte[] piece) {
        return frame(0x05, 0x02, piece);
    }

    public static byte[] getFileInfo() {
        return frame(0x05, 0x03, new byte[0]);
    }

    /**
     * A command frame as laid out above.
     */
    public static byte[] frame(int command, int key, byte[] value) {
        // 11-byte header plus the value. findDevice gives AB 00 05 00 06 00 02 01 03 00 00: length
        // 5, sum 2 + 1 + 3 = 6.
        byte[] data = new byte[11 + value.length];
        data[0] = (byte) 0xAB;
        putU16(data, 2, data.length - 6);
        data[6] = (byte) command;
        data[7] = 0x01;
        data[8] = (byte) key;
        putU16(data, 9, value.length);
        System.arraycopy(value, 0, data, 11, value.length);
        // Written last, once every summed byte is in place; [0..5] are not summed.
        putU16(data, 4, checksum(data, 6, data.length));
        return data;
    }

    /**
     * The whole length of the frame that starts with these bytes, as far as its header tells;
     * a frame of unknown kind is taken as it is.
     */
    public static int frameLength(byte[] data) {
        if (data[0] == (byte) 0xAB) {
            // With fewer than 4 bytes the length field is not in yet, so 4 is returned and the
            // caller waits for more. The field counts only [6..], hence the 6.
            return data.length < 4 ? 4 : 6 + u16(data, 2);
        }
        if (data[0] == 0x03) {
            // Data frames carry their whole length in [3..4].
            return data.length < 5 ? 5 : u16(data, 3);
        }
        if (data[0] == (byte) 0xFE) {
            // BluetoothManager's own frames carry their whole length in [3].
            return data.length < 4 ? 4 : data[3] & 0xFF;
        }
        // Anything else counts as complete as received.
        return data.length;
    }

    public static int checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        // Kept to 16 bits, e.g. three FF bytes give 02FD.
        return sum & 0xFFFF;
    }

    public static int u16(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    public static int u32(byte[] data, int at) {
        // Results of 0x80000000 and above come out negative.
        return u16(data, at) | u16(data, at + 2) << 16;
    }

    public static void putU16(byte[] data, int at, int value) {
        // Only the low 16 bits of value are written.
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    public static void putU32(byte[] data, int at, int value) {
        putU16(data, at, value);
        putU16(data, at + 2, value >> 16);
    }

    private static byte[] dataQuery(int kind, int version, int org) {
        byte[] value = new byte[5];
        putU32(value, 0, version);
        value[4] = (byte) org;
        return frame(0x06, kind, value);
    }

    private static void putPill(byte[] value, int at, int hour, int minute, String name) {
        putU16(value, at, hour * 60 + minute);
        try {
            // A null name goes as empty. Names over 20 bytes are cut; shorter ones are followed by
            // the zeros already in value.
            byte[] text = (name == null ? "" : name).getBytes("GB2312");
            System.arraycopy(text, 0, value, at + 2, Math.min(text.length, 20));
        } catch (UnsupportedEncodingException e) {
            // The name then stays all zeros.
            e.printStackTrace();
        }
    }

    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int keeps only its low byte, so 300 becomes 2C.
            data[i] = (byte) values[i];
        }
        return data;
    }

    private static byte[] join(byte[] first, byte[] second) {
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The city is then left out of the frame.
            return new byte[0];
        }
    }
}
