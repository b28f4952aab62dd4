package com.solbetro.cherywatch.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ImageView;

import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.manager.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers: formatting, unit conversion, dates, phone state, pictures and contacts.
 */
public class Utils {

    /**
     * These are the exact international factors. Each pair divides and multiplies by the same
     * constant, so 10 km gives about 6.21 miles and converts back to 10 up to floating error.
     */
    private static final double KM_PER_MILE = 1.609344;
    private static final double KG_PER_POUND = 0.45359237;
    private static final double CM_PER_INCH = 2.54;

    /** Two digits, zero-padded: 5 gives "05". */
    public static String getNewText(int value) {
        // Only 0 to 9 get the zero. Negative and three-digit values come back unchanged, so -5
        // gives "-5".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /** One decimal with a '.' separator, e.g. "5.0". */
    public static String getStrValue(double value) {
        // Locale.US keeps the '.' whatever the phone's locale. getDoubleValue parses this text
        // back, and parsing would fail on a ','.
        return String.format(Locale.US, "%.1f", value);
    }

    /** Two decimals with a '.' separator, e.g. "1.23". */
    public static String getStrValue2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Rounded to two decimals. */
    public static double getDoubleValue(double value) {
        // This goes through the Locale.US text, so parseDouble always sees a '.'. For example,
        // 3.14159 gives 3.14.
        return Double.parseDouble(getStrValue2(value));
    }

    public static double kmToYL(double km) {
        return km / KM_PER_MILE;
    }

    public static double YLToKm(double mile) {
        return mile * KM_PER_MILE;
    }

    public static double kgToBang(double kg) {
        return kg / KG_PER_POUND;
    }

    public static double bangToKg(double pound) {
        return pound * KG_PER_POUND;
    }

    public static double cmToYC(double cm) {
        return cm / CM_PER_INCH;
    }

    public static double YCToCm(double inch) {
        return inch * CM_PER_INCH;
    }

    /** kcal burnt over a distance: weight (kg) x distance (km) x 1.036. */
    public static double getDistanceHot(double km, int weightKg) {
        // For example, 60 kg over 5 km gives 60 x 5 x 1.036 = 310.8 kcal.
        return weightKg * km * 1.036;
    }

    /** kcal of one step, with a stride of 0.45 x height. */
    public static double getOneStepHot(int weightKg, int heightCm) {
        // The stride is turned into km here: 170 cm x 0.45 = 76.5 cm = 0.000765 km. At 60 kg that
        // is about 0.0476 kcal per step.
        return getDistanceHot(heightCm * 0.45 / 100000, weightKg);
    }

    /** Distance unit label: 1 is km, anything else miles. */
    public static String getDistanceUnit1(int unit, Context context) {
        return context.getString(unit == 1 ? R.string.gl : R.string.yl);
    }

    /** Weight unit label: 0 kg, 1 lb, anything else jin. */
    public static String getWeightUnit(int unit, Context context) {
        if (unit == 0) {
            return context.getString(R.string.unit_kg);
        } else if (unit == 1) {
            return context.getString(R.string.unit_lb);
        }
        return context.getString(R.string.unit_jin);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel. At density 2.75,
        // 10 dp is 27.5 + 0.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both calendars use the default time zone, so this is the phone's local day. The year
        // check keeps the same day of two different years apart.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** "yyyy-MM-dd HH:mm" to ms; 0 when it cannot be read. */
    public static long dateStrToLong2(String date) {
        try {
            // SimpleDateFormat is not thread-safe, so each call makes its own. Parsing is lenient
            // by default, so a month of 13 rolls over instead of failing. A null date also ends up
            // as 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The row date of a sport session, "yyyy-MM-dd HH:mm". */
    public static String longToDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /** The days of a month as a label, e.g. "02.01-02.29". */
    public static String getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month is 1-based here and 0-based in Calendar. clear() drops the current time and
        // fields, so only the given date is set.
        c.set(year, month - 1, 1);
        return getNewText(month) + ".01-" + getNewText(month) + "." + c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** How long ago a time was, against now: just now, minutes, hours, else its clock time. */
    public static String getTransformTime(long time, long now, Context context) {
        // Minutes are rounded down. A time in the future gives a negative count, which shows as
        // just now.
        long minutes = (now - time) / 60000;
        if (minutes < 1) {
            return context.getString(R.string.time_just_now);
        } else if (minutes < 60) {
            return context.getString(R.string.time_minutes_ago, (int) minutes);
        } else if (isSameDay(time, now)) {
            return context.getString(R.string.time_hours_ago, (int) (minutes / 60));
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /** Minutes as "7h30m". */
    public static String transformTime(int minutes, Context context) {
        // There is no zero padding, so 65 gives "1h5m".
        return minutes / 60 + "h" + minutes % 60 + "m";
    }

    /** Minute of day as "HH:mm"; values past midnight wrap. */
    public static String transformMinuteToTime(int minutes) {
        // The double modulo also maps negative values into the day. -30 gives 1410, shown as
        // "23:30", and 1500 gives 60, shown as "01:00".
        minutes = ((minutes % 1440) + 1440) % 1440;
        return getNewText(minutes / 60) + ":" + getNewText(minutes % 60);
    }

    /** "HH:mm" as the minute of the day; 0 when it cannot be read. */
    public static int transformToMinute(String time) {
        try {
            String[] parts = time.split(":");
            // Parts after the minutes are ignored, so "07:30:15" gives 450. Hours are not
            // range-checked, so "25:00" gives 1500. Null, missing minutes or non-digits give 0.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The watch's repeat mask of an alarm: char i of the 7 '0'/'1' chars is bit i, Monday first.
     */
    public static int getRepeat(String repeate) {
        int mask = 0;
        // Chars past the seventh are ignored, and any char other than '1' counts as off. Null
        // gives 0, and "1000001" gives 65.
        for (int i = 0; repeate != null && i < repeate.length() && i < 7; i++) {
            if (repeate.charAt(i) == '1') {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /** Readable repeat text of an alarm: every day, never, or the days, Monday first. */
    public static String getRepeate(Context context, String repeate) {
        int mask = getRepeat(repeate);
        // 0x7F has all seven weekday bits set.
        if (mask == 0x7F) {
            return context.getString(R.string.repeat_every_day);
        } else if (mask == 0) {
            return context.getString(R.string.repeat_never);
        }
        // The array needs at least seven names, Monday first, to match the bit order.
        String[] days = context.getResources().getStringArray(R.array.repeat_days);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(days[i]);
            }
        }
        return builder.toString();
    }

    /** The watch's weather code of a condition text: 0 sunny, 1 cloudy, 2 rain, 3 snow, 4 fog/haze. */
    public static int getWeatherType(String condTxt) {
        if (TextUtils.isEmpty(condTxt)) {
            return 1;
        }
        String t = condTxt.toLowerCase(Locale.US);
        // Order matters here. Snow is tested before rain, so sleet or mixed rain and snow gives 3.
        // Fog and dust are tested before sunny.
        if (t.contains("雪") || t.contains("snow") || t.contains("sleet")) {
            return 3;
        } else if (t.contains("雨") || t.contains("rain") || t.contains("shower") || t.contains("thunder")) {
            return 2;
        } else if (t.contains("雾") || t.contains("霾") || t.contains("沙") || t.contains("尘")
                || t.contains("fog") || t.contains("haze") || t.contains("dust") || t.contains("sand")) {
            return 4;
        } else if (t.contains("晴") || t.contains("sunny") || t.contains("clear")) {
            return 0;
        }
        return 1;
    }

    /**
     * The weather picture of a condition: a numeric condition code (100 sunny, 1xx cloudy, 3xx rain,
     * 4xx snow, 5xx fog/haze) or a condition text.
     */
    public static int getWeatherByCode(String code) {
        int type;
        if (code != null && code.matches("\\d+")) {
            int c = Integer.parseInt(code);
            // 100 gives sunny, 101 cloudy and 305 rain. Codes below 100, and 600 and above, fall
            // back to cloudy. A sign or other non-digit sends the code down the text path instead.
            type = c == 100 ? 0 : c < 300 ? 1 : c < 400 ? 2 : c < 500 ? 3 : c < 600 ? 4 : 1;
        } else {
            type = getWeatherType(code);
        }
        switch (type) {
            case 0:
                return R.drawable.weather_sunny;
            case 2:
                return R.drawable.weather_rain;
            case 3:
                return R.drawable.weather_snow;
            case 4:
                return R.drawable.weather_fog;
            default:
                return R.drawable.weather_cloudy;
        }
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static boolean isZh(Context context) {
        // This matches every Chinese variant, not only one region.
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }

    public static boolean isAppAvilible(Context context, String packageName) {
        try {
            // Flags 0 means only the presence of the package is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatAvilible(Context context) {
        return isAppAvilible(context, "com.tencent.mm");
    }

    /** A mainland China mobile number: 11 digits starting 13-19. */
    public static boolean isMobileNumber(String number) {
        // A country code, spaces or dashes make the number fail.
        return number != null && number.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isOPenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so location by network alone is reported as on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Shows the picture at url, read off the main thread; the placeholder (0 = none) until then. */
    public static void loadImage(int placeholder, final String url, final ImageView imageView) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        // The tag is set before the thread starts, so the main-thread check compares against the
        // latest request for this view.
        imageView.setTag(url);
        // Each call starts its own thread with no cache, and the picture is decoded at full size.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be touched on the main thread, so the result is posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been given another picture meanwhile.
                            if (bitmap != null && url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    /** Shows a local picture; the placeholder when it cannot be read. */
    public static void loadImage(int placeholder, Uri uri, ImageView imageView) {
        // This replaces any tag set by the url loader, so a download still pending for this view
        // is dropped when it arrives. Decoding happens on the calling thread.
        imageView.setTag(uri.toString());
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
    }

    /** Saves a JPEG under a new name in the app's pictures folder; returns its path, null on failure. */
    public static String saveJpeg(Bitmap bitmap, Context context) {
        // The name comes from the clock in ms. Two saves in the same millisecond share a name, and
        // the second overwrites the first.
        return saveJpegByFileName(bitmap, System.currentTimeMillis() + ".jpg", context);
    }

    /** Saves a JPEG under the name in the app's pictures folder; returns its path, null on failure. */
    public static String saveJpegByFileName(Bitmap bitmap, String fileName, Context context) {
        // The external app folder is null when storage is unavailable, and internal storage is
        // used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Saves a photo into the phone's album. */
    public static void savePhotoToAlbum(Bitmap bitmap, Context context) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "IMG_" + System.currentTimeMillis(), null);
    }

    /** Appends a time-stamped line to the app's log file. */
    public static void saveLogToSD(String text) {
        Context context = BaseApplication.getAppContext();
        // Null when external storage is unavailable; the line is then dropped.
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        FileWriter writer = null;
        try {
            // true opens the file for appending, so it grows across calls.
            writer = new FileWriter(new File(dir, "log.txt"), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Stores the phone's contacts, number to name, for naming callers on the watch. */
    public static void saveContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        HashMap<String, String> contacts = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
                    // Spaces and dashes are stripped so differently written copies of a number
                    // share one key. A later row with the same number replaces the earlier name.
                    contacts.put(number.replace(" ", "").replace("-", ""), name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs even when the query failed, so an empty or partial map is stored then.
        DataManager.getInstance().saveContacts(contacts);
    }

    /** Stops the find-phone vibration. */
    public static void virateCancel(Context context) {
        PhoneRingShake.virateCancle();
    }

    /** Stops the find-phone ring. */
    public static void stopRing() {
        PhoneRingShake.stopRing();
    }
}
