/*
 * Static helpers for the backup feature. They post Handler messages, measure the screen and
 * storage, format sizes and dates, wrap AES calls, check the network and locale, post
 * notifications, hold a shared wake lock and fire small intents. Mutable static fields hold the
 * device-support flag, the retry-session flag and the wake lock, so every caller in the process
 * sees the same values. getWakeLock and releaseWakeLock must be called in pairs. Both
 * setNotificationString overloads and cancelNotificationString use notification id 1234, so
 * cancelling removes whatever was posted last.
 */
package lg.uboxtools.backup.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import lg.uboxtools.R;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * 유틸 활용 클래스
 */
@SuppressLint("NewApi")
public class Utils {

    /**
     * SDK version 19(Android 4.4:Kitkat)
     */
    public final static int SDK_KITKAT_VESION = 19;

    /**
     * SDK version 21(Android 5.0:Lollipop)
     */
    public final static int SDK_LOLILPOP_VESION = 21;

    /**
     * SDK version Marshmallow
     */
    public final static int SDK_M_VESION = 23;

    /**
     * 최소 OS Version
     */
    public final static int MINIMUM_OS_VERSION = 13;

    /**
     * 로그 활성비활성
     */
    public final static boolean LOGV = true;

    /**
     * 숨기기 활성비활성
     */
    public final static boolean HIDDENMEMU = false;

    /**
     * 전원 WakeLock
     */
    public static PowerManager.WakeLock sWakeLock;

    /**
     * 와이파이 WifiLock
     */
    public static WifiManager.WifiLock sWifiLock;

    /**
     * Ubox 3.4.2 VersionCode
     */
    public static final int UBOX_OLD_VERSION_CODE = 540;
    /**
     * Ubox 3.4.2 VersionName
     */
    public static final String UBOX_OLD_VERSION_NAME = "3.4.2";

    /**
     * Builds a fresh Message with all four fields and posts it at once. A null handler makes the
     * call a silent no-op, so callers may pass a handler that is already gone.
     */
    public static void sendHandleMessage(Handler handler, int arg1, int arg2, int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as sendHandleMessage, but delivery is always delayed by a fixed 1000 ms; there is no
     * parameter to change the delay.
     */
    public static void sendHandleMessageDelayed(Handler handler, int arg1, int arg2, int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.what = what;
            msg.obj = obj;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /** 디바이스 지원 여부 */
    public static boolean mIsDeviceSupported = true;

    /**
     * Reads the static support flag. It starts as true and changes only through
     * setDeviceSupported, so it reflects the last value any caller set in this process.
     */
    public static boolean isDeviceSupported() {
        return mIsDeviceSupported;
    }

    public static void setDeviceSupported(boolean isSupport) {
        mIsDeviceSupported = isSupport;
    }

    /**
     * Returns the last segment after splitting on "/". For "a/b/c.txt" that is "c.txt".
     * String.split drops trailing empty strings, so "a/b/" yields "b", and an empty path yields an
     * empty string.
     */
    public static String getFileNamei(String path) {
        String[] temp = path.split("/");
        return temp[temp.length - 1];
    }

    /**
     * dpi를 가져온다.
     *
     * @param context
     * @return
     */
    public static int getdpi(Context context) {
        // Fills a new DisplayMetrics from the default display and returns its densityDpi bucket,
        // not the physical dots per inch.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * 화면 가로 길이(px) 가져오기
     * @param context
     * @return
     */
    public static int getDisplayWidth(Context context) {
        // Display 객체 생성
        Display mDisplay = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getWidth is the older pixel-size API and reports the usable width of the default
        // display in pixels.
        int deviceWidth = mDisplay.getWidth();
        return deviceWidth;
    }

    /**
     * 화면 세로 길이(px) 가져오기
     * @param context
     * @return
     */
    public static int getDisplayHeight(Context context) {
        // Display 객체 생성
        Display mDisplay = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        // Height counterpart of getDisplayWidth, read from the same default display in pixels.
        int deviceHeight = mDisplay.getHeight();
        return deviceHeight;
    }

    /**
     * 환경에 따른 dp를 px로 변환
     *
     * @param context
     * @param dp
     * @return
     */
    public static int getdpToPx(Context context, float dp) {
        // Multiplies the display density by dp and truncates toward zero. With density 1.5 and dp
        // 10 the result is 15; with dp 0.5 the result is 0.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int px = (int) (metrics.density * dp);
        return px;
    }

    /**
     * 환경에 따른 dip값을 pixel로 반환한다.
     *
     * @param context
     * @param dip
     * @return pixel
     */
    public static int getPxFromDip(Context context, float dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // applyDimension with COMPLEX_UNIT_DIP also computes dip times density. The cast
        // truncates, so this matches getdpToPx for positive input.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        return (int) px;
    }

    public static View createLine(Context context, int color) {
        // Returns a full-width view one pixel tall in the given color. The LayoutParams are
        // RadioGroup's, so the view is meant to be added to a RadioGroup or another LinearLayout
        // parent.
        View v = new View(context);
        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(color);
        return v;
    }

    /**
     * 단말의 전체 용량을 반환한다.
     *
     * @return long
     */
    public static long getTotalInternalMemorySize() {

        File path;
        // On the listed models the external storage directory is measured instead of the data
        // partition; every other model measures the data directory. getAvailableMemorySize makes
        // the same choice, so the two values describe the same volume.
        if (Build.MODEL.contains("SHV-E160") || Build.MODEL.contains("IM-A800") || Build.MODEL.contains("IM-A810")
                || Build.MODEL.contains("IM-A820")) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // Total bytes equal block count times block size, both widened to long. For example,
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        return totalBlocks * blockSize;

    }

    /**
     * 단말의 남은 용량을 반환한다.
     *
     * @return long
     */
    public static long getAvailableMemorySize() {

        File path;

        if (Build.MODEL.contains("SHV-E160") || Build.MODEL.contains("IM-A800") || Build.MODEL.contains("IM-A810")
                || Build.MODEL.contains("IM-A820")) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }
        // Picks the same volume as getTotalInternalMemorySize, then measures free space as
        // available blocks times block size.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        if (availableBlocks * blockSize >= 402653184L) {
            long usableSize = availableBlocks * blockSize - 402653184L;
        }

        // The value returned is the raw available byte count, with nothing subtracted.
        return availableBlocks * blockSize;

    }

    /**
     * 용량 계산 함수
     *
     * @param size
     * @return
     */
    public static String getSizeString(long size) {
        // Binary units are used, so 1 KB is 1024 bytes and each larger unit is 1024 times the one
        // below.
        float ksize = 1024;
        float msize = ksize * 1024;
        float gsize = msize * 1024;
        float tsize = gsize * 1024;

        String result = null;

        // bytes
        if (size < 100) {
            // Values below 100 stay in whole bytes, so 99 prints as "99Byte". Negative sizes also
            // land in this branch.
            result = String.format("%dByte", size);
        }
        // KBytes
        else if (size < ksize * 100) {
            // Each unit covers sizes up to 100 of that unit before moving to the next. The value
            // is formatted to two decimals, and a ".00" ending is cut off. 2048 gives "2.00",
            // trimmed to "2KB"; 1536 gives "1.50KB"; 150 gives "0.15KB".
            String tmpresult = String.format("%.2f", size / ksize);
            if (tmpresult.contains(".00")) {
                tmpresult = tmpresult.substring(0, tmpresult.lastIndexOf("."));
                result = tmpresult + "KB";
            } else
                result = String.format("%.2fKB", size / ksize);
        }
        // MBytes
        else if (size < msize * 100) {
            // Same two-decimal rule in megabytes. 1,572,864 bytes give "1.50MB"; 1,048,576 bytes
            // give "1.00", trimmed to "1MB".
            String tmpresult = String.format("%.2f", size / msize);
            if (tmpresult.contains(".00")) {
                tmpresult = tmpresult.substring(0, tmpresult.lastIndexOf("."));
                result = tmpresult + "MB";
            } else
                result = String.format("%.2fMB", size / msize);
        }
        // GBytes
        else if (size < gsize * 100) {
            // Gigabyte branch, reached from 100 MB up to just under 100 GB.
            String tmpresult = String.format("%.2f", size / gsize);
            if (tmpresult.contains(".00")) {
                tmpresult = tmpresult.substring(0, tmpresult.lastIndexOf("."));
                result = tmpresult + "GB";
            } else
                result = String.format("%.2fGB", size / gsize);
        }
        // TBytes
        else if (size < tsize * 100) {
            // Terabyte branch. Sizes of 100 TB or more match no branch, and the result stays null.
            String tmpresult = String.format("%.2f", size / tsize);
            if (tmpresult.contains(".00")) {
                tmpresult = tmpresult.substring(0, tmpresult.lastIndexOf("."));
                result = tmpresult + "TB";
            } else
                result = String.format("%.2fTB", size / tsize);
        }

        return result;
    }

    /**
     * file의 크기를 반환한다.
     *
     * @param path
     * @return long
     */
    public static long getFileSize(String path) {
        // Returns 0 for a missing path or a directory, because only a regular file has its length
        // read.
        long size = 0;
        File file = new File(path);
        if (file.isFile()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 입력된 시간 값을 지정된 포맷으로 리턴
     *
     * @param time
     * @return String
     */
    public static String getDateFormat(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The output uses the default locale and time zone, with minutes as the finest
        // unit.
        SimpleDateFormat s_formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(time);
        return s_formatter.format(date);
    }

    /**
     * 입력된 시간 값을 지정된 포맷으로 리턴
     *
     * @param time
     * @return String
     */
    public static String getDateFormatForDay(long time) {
        // Date-only variant of getDateFormat, using the same per-call formatter and default time
        // zone.
        SimpleDateFormat s_formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(time);
        return s_formatter.format(date);
    }

    /**
     * 입력된 시간 값을 지정된 포맷으로 리턴
     *
     * @param time
     * @return String
     */
    public static String getTimeFormat(long time) {
        // Full timestamp down to seconds. Colons separate both the date from the time and the time
        // fields from each other.
        SimpleDateFormat s_formatter = new SimpleDateFormat("yyyy.MM.dd:HH:mm:ss");
        Date date = new Date(time);
        return s_formatter.format(date);
    }

    /**
     * 암호화 Key 생성
     *
     * @param context
     * @return CryptKey byte array
     */
    public static byte[] getCryptKey(Context context) {
        // The key bytes come from the platform default charset.
        String key = "CRYPT_KEY_HERE";
        byte[] keyByte = key.getBytes();
        BRSUtil.LogD("[keyByte.length:" + keyByte.length + "]");
        byte[] temp = null;
        // A key shorter than 16 bytes is copied into a 16-byte array, and the remaining positions
        // are zero. Otherwise temp is never assigned, and the method returns null.
        if (keyByte.length < 16) {
            temp = new byte[16];
            for (int i = 0; i < keyByte.length; i++) {
                temp[i] = keyByte[i];
            }
            for (int i = keyByte.length; i < 16; i++) {
                temp[i] = 0;
            }
        }
        BRSUtil.LogD("[key.getBytes().length:" + key.getBytes().length + "]");
        return temp;
    }

    /**
     * AES 알고리즘을 이용한 암호화
     *
     * @param originalByte
     * @param byteKey
     * @return
     */
    public static byte[] encryptAES(byte[] originalByte, byte[] byteKey) {
        byte[] encryptByte = null;
        try {
            // Any exception from CryptoCustomAES is printed and swallowed, so a null return is the
            // only sign of failure that callers get.
            encryptByte = CryptoCustomAES.encrypt(originalByte, byteKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptByte;
    }

    /**
     * AES 알고리즘을 이용한 복호화
     *
     * @param encryptByte
     * @param byteKey
     * @return
     */
    public static byte[] decryptAES(byte[] encryptByte, byte[] byteKey) {
        byte[] decryptByte = null;
        try {
            // Same failure rule as encryptAES: any decryption exception leads to a null return
            // instead of a thrown error.
            decryptByte = CryptoCustomAES.decrypt(encryptByte, byteKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptByte;
    }

    /**
     * 외국에서 사용했는지 여부를 판단하기 위한 함수
     *
     * @param cxt
     * @return boolean
     */
    public static boolean isForeignLocation(Context cxt) {

        boolean ret = false;

        TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);

        // getNetworkOperator returns the numeric operator string and may be empty when there is no
        // registered network.
        String networkCountryCode = tm.getNetworkOperator();

        // Either signal alone counts as domestic and gives false: an operator code starting with
        // 450, or a current time zone of Asia/Seoul. With no operator, only the time zone decides.
        if ((!(TextUtils.isEmpty(networkCountryCode)) && networkCountryCode.startsWith("450"))
                || ("Asia/Seoul".equals(Time.getCurrentTimezone()))) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 사용하는 통신 네트워크에 대하여 코드 형태로 사용하기 위해 정의된 함수
     *
     * @param context
     * @return String
     */
    public static String checkNetworkType(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Network type 6 is queried by its numeric value. A null NetworkInfo for any type simply
        // skips that branch.
        NetworkInfo wimax = con.getNetworkInfo(6);

        String netType = null;

        // Checks run in a fixed priority order: type 6, then Wi-Fi, then mobile. The first one
        // connected or connecting wins, and "9999" means none of them is.
        if ((wimax != null) && (wimax.isConnectedOrConnecting())) {
            netType = "9002";
        } else if ((wifi != null) && (wifi.isConnectedOrConnecting())) {
            netType = "9003";
        } else if ((mobile != null) && (mobile.isConnectedOrConnecting())) {
            netType = "9001";
        } else {
            netType = "9999";
        }

        return netType;
    }

    /**
     * 노티피케이션 등록
     *
     * @param context
     * @param contentTitle
     * @param ticker
     * @param contentText
     * @return void
     */
    public static void setNotificationString(Context context, String contentTitle, String ticker, String contentText,
            Intent it) {
        // Null title, ticker and text are replaced with empty strings before the notification is
        // built on either path.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (contentTitle == null)
            contentTitle = "";
        if (ticker == null)
            ticker = "";
        if (contentText == null)
            contentText = "";

        // Request code 0 and flags 0 mean later calls reuse a matching PendingIntent and do not
        // replace its extras.
        PendingIntent intent = PendingIntent.getActivity(context, 0, it, 0);
        // Below API 23 the old constructor is tried first, and the notification is filled in by
        // calling setLatestEventInfo through reflection.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                notification = new Notification(R.drawable.icon_utility_small_icon, ticker, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Class clazz = notification.getClass();

                // 구버전 API는 리플렉션으로 호출
                Method deprecartedMethod = clazz.getMethod("setLatestEventInfo", Context.class, CharSequence.class,
                        CharSequence.class, PendingIntent.class);

                deprecartedMethod.invoke(notification, context, contentTitle, contentText, intent);

            } catch (Exception e) {
                e.printStackTrace();

                // If the reflective call throws, a Notification.Builder is used instead. build()
                // is used above API 13 and getNotification() at or below it.
                notification = new Notification();
                Notification.Builder builder = new Notification.Builder(context).setContentIntent(intent)
                        .setSmallIcon(R.drawable.icon_utility_small_icon).setContentTitle(contentTitle)
                        .setContentText(contentText).setAutoCancel(true);

                if (Build.VERSION.SDK_INT > 13) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }

            }
        } else {
            notification = new Notification();
            Notification.Builder builder = new Notification.Builder(context).setContentIntent(intent)
                    .setSmallIcon(R.drawable.icon_utility_small_icon).setContentTitle(contentTitle)
                    .setContentText(contentText).setAutoCancel(true);

            notification = builder.build();
        }

        // The fixed id 1234 means each new call replaces the previous notification, and
        // cancelNotificationString removes it with the same id.
        nm.notify(1234, notification);

    }

    /**
     * 노티피케이션 등록
     *
     * @param context
     * @param contentTitle
     * @param ticker
     * @param contentText
     * @param backup_type
     * @return void
     */
    public static void setNotificationString(Context context, String contentTitle, String ticker, String contentText,
            int backup_type) {
        // The flags bring an existing BackupMainActivity to the front instead of stacking a new
        // one. NEW_TASK lets this run from a non-activity context. The backup_type extra reaches
        // the activity when the notification is tapped.
        Intent it = new Intent(context, BackupMainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("backup_type", backup_type);
        setNotificationString(context, contentTitle, ticker, contentText, it);
    }

    /**
     * 노티피케이션 등록 해제
     *
     * @param context
     * @return void
     */
    public static void cancelNotificationString(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only id 1234, the id both setNotificationString overloads post under.
        nm.cancel(1234);
    }

    /**
     * WakeLock을 획득하기 위한 함수
     *
     * @param context
     *            Application context.
     */
    public static void getWakeLock(Context context) {
        // A null context does nothing. Otherwise the lock is created once, as a partial lock that
        // keeps the CPU awake, and each call adds one acquire.
        if (context != null) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
                // With reference counting, the lock stays held until releaseWakeLock has run once
                // for every getWakeLock call.
                sWakeLock.setReferenceCounted(true);
            }

            sWakeLock.acquire();
        }
    }

    /**
     * WakeLock을 해제하기 위한 함수
     */
    public static void releaseWakeLock() {
        // Each call drops one reference, and only while the lock is held. Because of the isHeld
        // guard, an extra release call is ignored rather than throwing.
        if ((sWakeLock != null) && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    public static void getWallpaperImage(Context context, String path) {
        // The current wallpaper drawable is drawn onto an ARGB_8888 bitmap sized to its minimum
        // width and height. The bitmap is then written as a PNG to path.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(wallpaperDrawable.getMinimumWidth(),
                wallpaperDrawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        wallpaperDrawable.setBounds(0, 0, wallpaperDrawable.getMinimumWidth(), wallpaperDrawable.getMinimumHeight());
        wallpaperDrawable.draw(canvas);
        File f = new File(path);
        FileOutputStream out = null;
        try {
            // The file is created or overwritten at path. Open and write errors are printed and
            // not rethrown, so callers get no signal if the file was not written.
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void goMarket(Context ctx) {
        // Opens a market search with an empty query. NEW_TASK is required because ctx may be a
        // non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q="));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * WiFi 전용 설정인 경우 WiFi에 연결되어 있는지 확인한다.
     *
     * @param ctx
     * @return
     */
    public static boolean checkNetworkWiFi(Context ctx) {
        // Passes when the Wi-Fi-only setting is off. When it is on, it passes only if the setting
        // manager's network code equals "9003".
        BackupSettingManager settingManager = BackupSettingManager.getInstance(ctx);

        if ((settingManager.isWiFi() && settingManager.checkNetwork().equals("9003"))
                || (!settingManager.isWiFi())) {
            return true;
        }
        return false;
    }

    /** 네트워크 상태가 연결되어 있는가. */
    public static boolean checkNetworkMobile(Context ctx) {

        boolean result = false;

        ConnectivityManager con = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        LogUtil.i("########### [checkNetworkMobile] mobileInfo : " + mobile);

        // True if the mobile network is connecting or connected. A null mobile NetworkInfo always
        // yields false.
        if ((mobile != null) && (mobile.getState().equals(NetworkInfo.State.CONNECTING))) {
            result = true;
        } else {
            if ((mobile != null) && ((mobile == null) || (mobile.isConnected())))
                result = true;
        }

        return result;
    }

    /**
     * 안드로이드 OS Version
     *
     * @return
     */
    public static int getAndroidOsVersion() {
        int androidOSVersion = Build.VERSION.SDK_INT;
        return androidOSVersion;
    }

    /**
     * Default SMS App 정보
     *
     * @return
     */
    public static String getDafaultSmsApp(Context ctx) {
        String packageName = null;
        // Telephony.Sms.getDefaultSmsPackage needs API 19 or later and can return null when no
        // default SMS app is set.
        packageName = Telephony.Sms.getDefaultSmsPackage(ctx);

        return packageName;
    }

    /**
     * Static flag shared process-wide. It is read and written only through getRetrySession and
     * setRetrySession, and it starts as false.
     */
    private static boolean isRetrySession = false;

    /**
     * 재시도 세션 여부
     *
     * @return the isRetrySession
     */
    public static boolean getRetrySession() {
        return isRetrySession;
    }

    /**
     * 재시도 세션 여부 설정
     *
     * @param isRetrySession
     *            the isRetrySession to set
     */
    public static void setRetrySession(boolean isRetrySession) {
        Utils.isRetrySession = isRetrySession;
    }

    /**
     * 기본 SMS 앱 변경 요청 broadcast 전송
     *
     * @param ctx
     * @param packagename
     */
    public static void changeDefualtSmsApp(Context ctx, String packagename) {

        BRSUtil.LogD("changeDefualtSmsApp : " + packagename);
        // Sends a broadcast with the DeviceInfoProcessManager action and the target package under
        // the "packagename" extra. Any receiver registered for that action handles it.
        Intent intent = new Intent(DeviceInfoProcessManager.ACTION_DEFUALT_SMS_POPUP);
        intent.putExtra("packagename", packagename);
        ctx.sendBroadcast(intent);
    }

}
