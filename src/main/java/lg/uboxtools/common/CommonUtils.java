/*
 * Static helpers for a tools app that runs alongside a separate companion package. One group saves
 * login details (an imory ID, session type, session ID and user ID) to preferences through
 * PrefSetting and keeps the last value read or written in static fields. Another group computes
 * image sizes from the display, an OpenGL limit or a maximum edge, and can scale a Bitmap. The
 * rest posts a notification that opens either the companion's document tab or DummyActivity, reads
 * the companion's installed version, and launches the companion's entry screen, or offers its
 * market page when it cannot.
 */
package lg.uboxtools.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import lg.uboxtools.R;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.ui.activity.DummyActivity;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class CommonUtils {

    public static final int OLD_SCRAP_OS_VERSION = 13;

    public static final int UBOX_OLD_VERSION_CODE = 540;
    public static final String UBOX_OLD_VERSION_NAME = "3.4.2";

    private static final int SCRAP_LIST = 1;

    public static final boolean debugMode = false;

    public static final boolean ssoLogin = true;

    public static final int UBOX_LOGIN_INFO_TIMEOUT = 5000;

    public static final int UBOX_LOGIN_INFO_TIMEOUT_HANDLER = 1000;

    /**
     * Static copies of the stored login values. Each setter writes the preference first and then
     * the field. Each getter reloads the field from preferences, so the field only mirrors the
     * last read or write and is not an independent source.
     */
    public static String mImoryId = null;
    private static String mSessionType = null;
    private static String mSessionID = null;
    private static String mUserID = null;

    /**
     * The setters for the session type, session ID and user ID below follow the same pattern, each
     * with its own preference key. Calls that run later in the process see the new value through
     * the getters.
     */
    public static void setMyImoryId(Context context, String imoryID) {
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_IMORYID", imoryID);
        mImoryId = imoryID;
    }

    public static void setSessionType(Context context, String sessionType) {
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_SESSION_TYPE", sessionType);
        mSessionType = sessionType;
    }

    public static void setSessionID(Context context, String sessionID) {
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_SESSION_ID", sessionID);
        mSessionID = sessionID;
    }

    public static void setUserID(Context context, String userID) {
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_USER_ID", userID);
        mUserID = userID;
    }

    /**
     * The getters, this one and the three below, re-read preferences on every call and return null
     * when the key was never written or has been cleared.
     */
    public static String getMyImoryId(Context context) {
        mImoryId = PrefSetting.getPrefValue(context, "PREF_UBOX_TOOLS_IMORYID", null);
        return mImoryId;
    }

    public static String getSessionType(Context context) {
        mSessionType = PrefSetting.getPrefValue(context, "PREF_UBOX_TOOLS_SESSION_TYPE", null);
        return mSessionType;
    }

    public static String getSessionID(Context context) {
        mSessionID = PrefSetting.getPrefValue(context, "PREF_UBOX_TOOLS_SESSION_ID", null);
        return mSessionID;
    }

    public static String getUserID(Context context) {
        mUserID = PrefSetting.getPrefValue(context, "PREF_UBOX_TOOLS_USER_ID", null);
        return mUserID;
    }

    /**
     * Computes a target size that keeps the source aspect ratio. The longer side is capped at 1.2
     * times the longer display side and at 1920, and is never larger than the source. Example on a
     * 1080x1920 display with a 4000x3000 source: ratio is 1.333, the base is 1920 and the resize
     * width is 2304. The source is wider than that, so x is 2304, then capped to 1920, and y =
     * 1920 / 1.333 = 1440. A 3000x4000 source gives 1440x1920 by the portrait branch.
     */
    public static Point calcurateImgResizeSize(Context context, int srcWidth, int srcHeight) {

        Display disp = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        // 단말의 width, height 구하기
        float dispWidth = disp.getWidth();
        float dispHeight = disp.getHeight();
        // Allows the image's long edge to exceed the screen's long edge by 20 percent before the
        // 1920 cap applies.
        float scaleFactor = 1.2f;

        // 원본 이미지의 종횡비율 구하기
        float ratio = (float)srcWidth / (float)srcHeight;
        // 계산된 width, height 저장할 포인터 객체
        Point outSize = null;

        outSize = new Point();
        // 원본 이미지의 가로가 긴 경우(또는 동일한 경우)
        if (srcWidth >= srcHeight) {
            // The longer display side is used whatever the orientation, so the result does not
            // change when the device rotates.
            float baseWidth = (dispWidth > dispHeight)?dispWidth:dispHeight;
            float resizeWidth = (float)baseWidth * scaleFactor;
            // 리사이징된 가로 길이가 원본보다 클 경우 리사이징 가로값은 원본의 가로값을 기준으로 지정
            if (srcWidth <= resizeWidth) {
                outSize.x = srcWidth;
            } else
                outSize.x = (int)resizeWidth;
            // The hard cap is applied after the display-based limit, so it wins on screens whose
            // scaled long side is over 1920.
            if(outSize.x > 1920)
                outSize.x = 1920;
            // 세로 길이는 원본-리사이징 세로길이 비율을 적용하여 산출
            outSize.y = (int)((float)outSize.x / ratio);
        }
        // 원본 이미지의 세로가 긴 경우
        else
        {
            // The portrait branch bounds the height the same way and derives x from the ratio.
            // Because of integer truncation, x can be one pixel short of the exact proportion.
            float baseHeight = (dispWidth > dispHeight)?dispWidth:dispHeight;
            float resizeHeight = (float)baseHeight * scaleFactor;
            // 리사이징된 세로 길이가 원본보다 클 경우 리사이징 세로값은 원본의 세로값을 기준으로 지정
            if (resizeHeight >= srcHeight)
                resizeHeight = (float)srcHeight;
            if(resizeHeight > 1920)
                resizeHeight = 1920;
            // 가로 길이는 원본-리사이징 가로길이 비율을 적용하여 산출
            outSize.x = (int)((float)resizeHeight * ratio);
            outSize.y = (int)resizeHeight;
        }
        return outSize;
    }

    /**
     * Opens the default EGL display, checks every config's EGL_MAX_PBUFFER_WIDTH and returns the
     * largest value, or 0 when no config is reported. The display is terminated before returning,
     * so callers get no live EGL state from this.
     */
    public static int getMaximumTextureSize() {

        // initialize
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // get total number of configurations
        int[] totalConfigurations = new int[1];
        // The first call passes a null array only to learn the config count. The second call fills
        // an array of that size.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        // get configurations
        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        // find maximum size
        for (int i = 0; i < totalConfigurations[0]; i++) {
            // The attribute is written into the shared one-element array and compared straight
            // away, so each config's value is read before the next call overwrites it.
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        // release
        egl.eglTerminate(display);

        LogUtil.i("Maximum GL texture size: " + Integer.toString(maximumTextureSize));

        return maximumTextureSize;
    }

    /**
     * Shrinks a size so that neither side exceeds MaxSize, keeping the ratio with integer
     * division. Example with MaxSize 2048: 4000x3000 becomes 2048x1536. A size of 1000x5000 skips
     * the width step and becomes 409x2048. A size already within bounds comes back unchanged as a
     * new Point.
     */
    public static Point resizeBitmap(Point imgSize, int MaxSize)
    {
        int width = imgSize.x;
        int height = imgSize.y;
        Point imageSize = new Point(width, height);

        LogUtil.d("[resizeBitmap]width : " + width);
        LogUtil.d("[resizeBitmap]height : " + height);

        if(width > MaxSize)
        {
            height = (MaxSize * height) / width;
            imageSize.y = height;
            width = MaxSize;
            imageSize.x = width;
            LogUtil.d("[resizeBitmap]imageSize.y : " + imageSize.y);
        }

        // This check runs on the height produced by the width step, so a very tall image is
        // bounded on both sides after the two passes.
        if(height > MaxSize)
        {
            width = (MaxSize * width) / height;
            imageSize.x = width;
            imageSize.y = MaxSize;
            LogUtil.d("[resizeBitmap]imageSize.x : " + imageSize.x);
        }

        return imageSize;
    }

    /**
     * Uses the same two-step bounding as the Point overload, but with separate width and height
     * limits, then builds a filtered scaled copy. It returns null when scaling throws or runs out
     * of memory, so callers must check the result. The source bitmap is left as it is.
     */
    public static Bitmap resizeBitmap(Bitmap source, int MaxWidth, int MaxHeight)
    {

        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap resizeBitmap = null;			// “null” is default

        if(width > MaxWidth)
        {
            height = (MaxWidth * height) / width;
            width = MaxWidth;
            LogUtil.d("[resizeBitmap]height : " + height);
        }

        if(height > MaxHeight)
        {
            width = (MaxHeight * width) / height;
            height = MaxHeight;
            LogUtil.d("[resizeBitmap]width : " + width);
        }

        try
        {       // exception handling, because there may be no memory.
            resizeBitmap = Bitmap.createScaledBitmap(source, width, height, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return resizeBitmap;

    }

    /**
     * Picks the notification's target before posting it. When Tools.getAndroidOsVersion() is at
     * most OLD_SCRAP_OS_VERSION, it uses an implicit action intent that asks the document tab to
     * open its scrap list. Otherwise it uses an explicit DummyActivity intent flagged to refresh
     * the scrap list.
     */
    public static void setNotificationString(Context context, String title, String ticker, String text){

        Intent intent = null;

        // NEW_TASK is set on both paths because the PendingIntent may start the activity from
        // outside any task.
        if( Tools.getAndroidOsVersion() <= OLD_SCRAP_OS_VERSION ){
            intent = new Intent();
            intent.setAction( "lg.uplusbox.intent.action.MyDocTabActivity" );
            intent.putExtra("MY_DOC_LAUNCH_EXTRA", SCRAP_LIST);
            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        }else{
            LogUtil.d("############### Intent DummyActivity.class");
            intent = new Intent( context, DummyActivity.class );
            intent.putExtra("EXTRA_REFRESH_SCRAP_LIST", true);
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) ;
        }

        setNotificationString(context, title, ticker, text, intent);
    }

    /**
     * Posts a notification with an auto-cancel flag that opens sendIntent when tapped. Null
     * strings are turned into empty ones so the builder always receives text.
     */
    public static void setNotificationString(final Context context, String title, String ticker, String text, Intent sendIntent) {
        NotificationManager nm = null;
        Notification notification = null;

        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (title == null) {
            title = "";
        }
        if (ticker == null) {
            ticker = "";
        }
        if (text == null) {
            text = "";
        }

        // This Notification is replaced by the builder's result two statements later. Only the
        // built notification, which sets the same icon, ticker and auto-cancel, is posted.
        notification = new Notification(R.drawable.icon_utility_small_icon, ticker, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Request code and flags are both 0. By platform rules, an existing matching PendingIntent
        // is reused and its extras are not refreshed.
        PendingIntent intent = PendingIntent.getActivity(context, 0, sendIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        notification = builder.setContentIntent(intent)
                .setSmallIcon(R.drawable.icon_utility_small_icon).setTicker(ticker).setAutoCancel(true)
                .setContentTitle(title).setContentText(text).build();

        // The fixed id means each call replaces the previously shown notification instead of
        // stacking a new one.
        nm.notify(1234, notification);
    }

    /**
     * Returns the companion package's versionName, or an empty string when that package is not
     * installed.
     */
    public static String getUboxVersionName(Context context) {

        String uboxVersionName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("lg.uplusbox", 0);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
            uboxVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return uboxVersionName;
    }

    /**
     * Returns the companion package's versionCode, or 0 when that package is not installed.
     * Callers can therefore treat 0 as "absent".
     */
    public static int getUboxVersionCode(Context context) {

        int uboxVersionCode = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("lg.uplusbox", 0);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
            uboxVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return uboxVersionCode;
    }

    /*
     * @ Desc : Clear stored login info
     */
    public static void clearUBoxLoginInfo(Context context) {
        // The user ID key is left as it is here, so after a logout the receiver still compares the
        // next login against the last stored user ID.
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_IMORYID", null);
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_SESSION_TYPE", null);
        PrefSetting.setPrefValue(context, "PREF_UBOX_TOOLS_SESSION_ID", null);
    }

    /**
     * Launches the companion's entry activity with HOME set and the entry lock check turned off,
     * then finishes the caller. The context is cast to Activity, so callers pass an Activity. If
     * the package is missing, getPackageInfo throws and the dialog below is shown instead.
     */
    public static void startUBoxHome(final Context context) {

        try {
            Intent intent = new Intent();
            intent.setAction( Intent.ACTION_MAIN );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo( "lg.uplusbox", 0 );
            int versionCode = 0;

            if( pInfo != null ){
                versionCode = pInfo.versionCode;
            }

            // Builds of version code 1000 and above place the entry activity under the controller
            // subpackage. Older builds keep it at the package root.
            String pakageClassName = ( versionCode >= 1000 ? "lg.uplusbox.controller.DummyEntryActivity"
                    : "lg.uplusbox.DummyEntryActivity" );
            ComponentName cn = new ComponentName( "lg.uplusbox", pakageClassName );
            intent.setComponent(cn);
            intent.putExtra("HOME", true );
            intent.putExtra("EXTRA_ENTRY_CHECK_LOCK", false );
            // Finishing after the launch removes this screen from the back stack, so returning
            // from the companion does not land back here.
            context.startActivity(intent);
            ((Activity)context).finish();

        } catch (Exception e) {
            // Asks whether to install the companion. Only the OK result opens its market details
            // page. Cancel just closes the dialog.
            BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(context,
                    context.getString(R.string.backup_dialog_title_info),
                    context.getString(R.string.backup_dialog_message_install_ubox), 1, null, 0, false,
                    BackupDialog.DialogButtonType.OKCancelType);
            backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
                @Override
                public void onClick(int dialogResult, int type) {
                    if (dialogResult == R.string.backup_button_name_ok) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lg.uplusbox"));
                        context.startActivity(intent);
                    }
                }
            });
            backupMessageDialog.show();
        }
    }

}
