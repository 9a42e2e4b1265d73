/*
 * Connects the game's native side to Android services through static helpers for device identity,
 * permission prompts, network and signal state, the clipboard, local notifications, analytics
 * events and background ping checks. getIMEI first calls requestReadPhoneStatePermissions, which
 * may show the settings dialog. It then joins device model, release, Wi-Fi MAC, a fresh UUID and
 * per-slot IMEIs from getimei into one key:value string. getSignalLevel branches on getNetworkType
 * and reads either getWiFiLevel or the shared mMobileDbm, which a listener registered by the first
 * getMobileDbm call keeps updated. getAveragePing starts a thread that pings once a minute and
 * hands the summary to native code until stopStatPing clears the shared needPing flag. Most
 * helpers take their context from Cocos2dxHelper.getActivity(), so a current activity must exist
 * when they run.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.rummy.poker.R;
import com.topfun.tool.LocalNotification;
import com.topfun.tool.notification.Notification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJNIHelper {

    /**
     * Request code passed to ActivityCompat.requestPermissions for the phone-state prompt.
     */
    private static final int MISSING_PERMISSION_REQUEST_CODE = 123;
    /**
     * Guards getMobileDbm so the signal listener is registered once. It is set on the calling
     * thread before the registration is posted.
     */
    private static boolean mIsGsmSignalInit = false;
    /**
     * Written by the listener on the main thread and read by whichever thread calls getMobileDbm,
     * hence volatile. It stays -1 until the first reading arrives.
     */
    private static volatile int mMobileDbm = -1;
    /**
     * Shared by every ping thread. getAveragePing sets it to true and stopStatPing clears it, and
     * each thread checks it at the top of its loop.
     */
    private static volatile boolean needPing = true;
    /**
     * Created lazily by the first logEvent call and reused after that.
     */
    private static AppEventsLogger eventLogger = null;
    /**
     * Opens the system app-details settings page for this package, so the user can grant the
     * denied permission there.
     */
    private static void openSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
        Cocos2dxHelper.getActivity().startActivity(intent);
    }
    /**
     * builder, builderActivity and dialog are kept across calls so that repeated permission
     * failures reuse one dialog instead of stacking new ones.
     */
    private static AlertDialog.Builder builder;
    private static Activity builderActivity;
    private static AlertDialog dialog;
    private static void showMissingPermissionDialog() {
        // Nothing is done when a dialog built for the current activity is already on screen.
        if (null != dialog && dialog.isShowing() && builderActivity == Cocos2dxHelper.getActivity()) {
            return;
        }
        // The builder is made again whenever the current activity has changed, so the dialog
        // always shows on the activity that is in front. A dialog of the old activity still
        // counts as showing after that activity is gone, so it is dropped.
        if (null == builder || builderActivity != Cocos2dxHelper.getActivity()) {
            builderActivity = Cocos2dxHelper.getActivity();
            // Dropping the old dialog reference makes the UI-thread step below show a new one from
            // the new builder.
            dialog = null;
            builder = new AlertDialog.Builder(builderActivity);
            builder.setIcon(R.drawable.ic_stat_gcm);
            builder.setTitle(R.string.permission_title);
            builder.setMessage(R.string.permission_content);

            // 打开应用设置页
            builder.setPositiveButton(R.string.permission_setting,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openSetting();
                        }
                    });

            // The cancel button only closes the dialog.
            builder.setNegativeButton(R.string.permission_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });

        }


        // show() must run on the UI thread. The check is repeated there because another post may
        // already have shown the dialog by the time this one runs.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (null == dialog || (dialog != null && !dialog.isShowing())) {
                    dialog = builder.show();
                }
            }
        });
    }
    /**
     * Returns true below API 23 without any check. On API 23 and later it returns false only when
     * the rationale case shows the dialog or the READ_PHONE_STATE app-op is MODE_IGNORED. Any
     * exception is logged and gives true.
     */
    public static boolean requestReadPhoneStatePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED) {
                    // 是否应该显示请求权限说明
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        showMissingPermissionDialog();
                        return false;// 用户已经拒绝授权了
                    } else {
                        // 申请授权
                        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), new String[] { Manifest.permission.READ_PHONE_STATE }, MISSING_PERMISSION_REQUEST_CODE);
                    }
                }
                // The app-op mode is checked even when the runtime permission is granted, and
                // MODE_IGNORED is treated like a refusal.
                AppOpsManager appOps = (AppOpsManager) Cocos2dxHelper.getActivity().getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, android.os.Process.myUid(), Cocos2dxHelper.getActivity().getPackageName());
                if (mode == AppOpsManager.MODE_IGNORED) {
                    showMissingPermissionDialog();
                    return false;
                }
            } catch (Exception e) {
                Log.e("requestReadPhoneStatePermissions", e.toString());
            }
        }
        return true;
    }
    /**
     * Returns "" when the permission step returns false or anything throws. The result always
     * starts with model, version_release, wifi_mac and uuid pairs joined by '&'. The uuid is
     * random per call, so two calls never give the same string.
     */
    public static String getIMEI() {
        String imei = "";
        try {
            if (!requestReadPhoneStatePermissions())
                return imei;
            String strMacAddr =  getWifiMac();
            String uuid = getUUID();
            // For example, model M and release R give
            // "model:M&version_release:R&wifi_mac:<mac>&uuid:<32 hex chars>", and "&imei:<id>" is
            // added last.
            String strAddr = "model" + ":" + Build.MODEL + "&" + "version_release" + ":" + Build.VERSION.RELEASE + "&" + "wifi_mac" + ":" + strMacAddr + "&" + "uuid" + ":" + uuid;

            String imeiSim[] = getimei();
            // Both slot IMEIs are added only when both were found, because getimei returns either
            // a pair from one strategy or two nulls.
            if (imeiSim[0] != null && imeiSim[1] != null)
                strAddr += ("&" + "imei1" + ":" + imeiSim[0] + "&" + "imei2" + ":" + imeiSim[1]);
            TelephonyManager phoneMgr = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is read here after the permission step above, so a device id is
            // attempted only once that step has returned true.
            String id = phoneMgr.getDeviceId();

            // 设备ID无效时依次使用卡1、卡2的IMEI，最后使用wifi mac
            if (TextUtils.isEmpty(id) || !check(id)) {
                if (imeiSim[0] != null && !TextUtils.isEmpty(imeiSim[0])) {
                    id = imeiSim[0];
                } else if (imeiSim[1] != null && !TextUtils.isEmpty(imeiSim[1])) {
                    id = imeiSim[1];
                } else if (strMacAddr == null || TextUtils.isEmpty(strMacAddr)) {
                    Log.d("getIMEI", " imei null ");
                    id = "";
                } else {
                    id = strMacAddr;
                }
            }

            imei = strAddr+"&" + "imei" + ":"+id;
            Log.d("getIMEI", " imei : "+imei);


        } catch (Exception e) {
            Log.e("getIMEI", " Exception : "+e.toString());
            e.printStackTrace();
            return "";
        }
        return imei;

    }


    /**
     * Returns the connected Wi-Fi MAC with its colons removed, or "" when there is no Wi-Fi
     * service, no connection info, no address, or an exception.
     */
    private static String getWifiMac() {
        String strMacAddr = "";
        try {
            WifiManager wifi = (WifiManager)Cocos2dxHelper.getActivity().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    if (info.getMacAddress() != null)
                        strMacAddr = info.getMacAddress().replaceAll(":","");
                }
            }
        } catch (Exception e) {
            Log.e("getWifiMac", " Exception : "+e.toString());
            e.printStackTrace();
        }
        return strMacAddr;
    }

    private static String getUUID()
    {
        String uuid = "";
        try {
            // The hyphens are removed, which leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        } catch (Exception e)
        {
            Log.e("getUUID", " Exception : "+e.toString());
            e.printStackTrace();
        }
        return uuid;
    }
    /**
     * Treats a non-empty id as valid unless it equals one of the two zero-filled strings below. An
     * empty id is invalid.
     */
    private static boolean check(String id) {
        if( !id.isEmpty() ) {
            if( id.equals("000000000000000") ){ return false; }
            else if( id.equals("00000000000000") ){ return false; }
            else{ return true; }
        }
        else{ return false; }
    }

    /**
     * Any failure to parse or start the intent is logged and swallowed, so callers get no signal
     * that nothing opened.
     */
    public static void openURL(String strURL) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(strURL));
            // The stock browser opens the URL where the device has it; otherwise any app that
            // views it does.
            i.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            // resolveActivity returns null when no installed activity matches the explicit browser
            // component. Clearing the component then lets the system pick any viewer.
            if (RummyAppActivity.getContext().getPackageManager().resolveActivity(i, 0) == null) {
                i.setComponent(null);
            }
            RummyAppActivity.getContext().startActivity(i);
        } catch (Exception e) {
            Log.e("openURL", " Exception : "+e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Returns isAvailable of the active network. It returns false when there is no connectivity
     * service, no active network, or an exception.
     */
    public static boolean isNetworkReachable() {
        boolean bIsAvailable = false;
        try{
            ConnectivityManager conMgr = (ConnectivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conMgr) {
                NetworkInfo currentNetworkInfo = conMgr.getActiveNetworkInfo();
                if (null != currentNetworkInfo) {
                    bIsAvailable = currentNetworkInfo.isAvailable();
                }
            }
        }catch (Exception e) {}

        return bIsAvailable;
    }

    /**
     * Reports whether the package named in the call is installed. getPackageInfo throws
     * NameNotFoundException when it is missing.
     */
    public static boolean isInstallPackage() {

        boolean isInstallPackage = false;

        try {
            Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            isInstallPackage = true;

        } catch (PackageManager.NameNotFoundException e) {
            isInstallPackage = false;
        }

        return isInstallPackage;
    }


    /**
     * Checks app-op 20 through checkOp, with its string name used only by the API 23 fallback.
     */
    public static boolean checkSMSOp() {
        return checkOp(20, "android:send_sms");
    }
    public static boolean checkOp(int op, String opString){

        Log.i("checkOp", "checkOp--------begin");
        boolean result = false;
        Integer res = -1;
        Context context = Cocos2dxHelper.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.i("checkOp", "checkOp-------- api >=19");
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = aom.getClass();
            try {
                // The three-argument checkOp(int, int, String) is looked up by reflection, so the
                // numeric op code can be passed directly.
                Method method1 = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid() returns this process's own uid when no binder call is in
                // progress, which is the case for a direct call from the game.
                res = (Integer) method1.invoke(aom, op, Binder.getCallingUid(), context.getPackageName());
                Log.i("checkOp", "checkOp-------- result " + res);

            } catch (Exception e) {
                e.printStackTrace();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If reflection fails on API 23 and later, noteOp by op string is used
                    // instead. Unlike checkOp, it records the access as well as checking it.
                    res = AppOpsManagerCompat.noteOp(context,opString,context.getApplicationInfo().uid ,context.getPackageName());
                    Log.i("checkOp", "checkOp-------- api >=23 " + res);

                }
                Log.i("checkOp", "checkOp--------"+e.toString());
            }
        }

        // Only MODE_ALLOWED counts as permitted. Below API 19, res stays -1 and the result is false.
        if (res != AppOpsManager.MODE_ALLOWED) {
            result = false;
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Returns isAvailable of the Wi-Fi network info, which can be true while no Wi-Fi connection
     * is active. A null context gives false.
     */
    public static boolean isWifiConnected(Context nContext) {
        if (nContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) nContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Unlike the other helpers, this is an instance method and needs an AppJNIHelper object.
     */
    public boolean isMobileConnected(Context nContext) {
        if (nContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) nContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Returns a ConnectivityManager.TYPE_* constant for the active network when it is available,
     * otherwise -1.
     */
    public static int getConnectedType(Context nContext) {

        if (nContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) nContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }
    /**
     * The clipboard write is posted to the main thread and this call returns before it happens. A
     * failure there is logged only.
     */
    public static void copyStrToClip(final String copyStr) {
        try {
            Log.i("--------------copy string------------ : ", copyStr);
            PluginWrapper.runOnMainThread(new Runnable(){
                public void run(){
                    try {
                        ClipboardManager copy = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData
                                .newPlainText("mytext", copyStr);
                        copy.setPrimaryClip(clip);
                    }catch (Exception e){
                        Log.e("---------copy err getSystemService: ", e.toString());
                    }

                }


            });
        }catch (Exception e){
            Log.e("---------copy err: ", e.toString());

        }

    }
    /**
     * Reads only the first clip item on the calling thread. An empty clipboard, no items, or an
     * item with no text gives "".
     */
    public static String getStrFromClip() {
        ClipboardManager clip = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clip.getPrimaryClip();
        if (data == null || data.getItemCount() == 0 || data.getItemAt(0).getText() == null) {
            return "";
        }
        return data.getItemAt(0).getText().toString();
    }
    /**
     * Returns 100 for Wi-Fi and -1 when there is no active network. It returns 0 for mobile, for
     * any other network type, and when an exception is caught.
     */
    public static int getNetworkType() {
        int nNetworkType = 0;
        try{
            ConnectivityManager cm = (ConnectivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if( ni == null ) return -1;

            if( ni.getType() == ConnectivityManager.TYPE_WIFI ) {
                nNetworkType = 100;
            }else if( ni.getType() == ConnectivityManager.TYPE_MOBILE ) {
                // This switch leaves nNetworkType at 0 for every case, so mobile networks report
                // 0.
                switch(ni.getType()) {
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
            Log.e("Fail to check network status", e.toString());
        }
        return nNetworkType;
    }



    /**
     * Wi-Fi returns 1000 plus getWiFiLevel, so 1000 to 1005, and a mobile or other network returns
     * a value around 2000. No active network returns -1.
     */
    public static int getSignalLevel() {

        int netType = getNetworkType();
        Log.d("getSignalLevel","netWorkType" + netType);
        if(netType == 100) {
            Log.d("getSignalLevel", "Level:" + getWiFiLevel());
            // getWiFiLevel is called a second time here, so the logged level and the returned
            // level may differ.
            return getWiFiLevel() + 1000;

        }else if( netType == 0) {
            Log.d("getSignalLevel", "Level:" + getMobileDbm());
            // getMobileDbm() is -1 until the first signal reading, which yields 2000 + (84 / 10) + 1
            // = 2009. A reading of -95 dBm gives 2000 + (-10 / 10) + 1 = 2000, because Java integer
            // division truncates toward zero.
            return 2000+((getMobileDbm()+85)/10) + 1;
        }

        Log.d("getSignalLevel","error");
        return -1;

    }

    /**
     * Clears the flag for every running ping thread. Each thread stops at its next check, which
     * can be up to a minute later.
     */
    public static void stopStatPing()
    {
        needPing = false;
    }

    /**
     * Each call starts a new thread and sets needPing to true again. A thread started earlier
     * keeps running alongside it until the flag is cleared or it is interrupted.
     */
    public static void getAveragePing(final String strURL) {
        Log.d("getAveragePing",strURL);
        needPing = true;
        try
        {
            Thread thread = new Thread
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    try {
                                        // The first ping runs after a 5-second delay. An interrupt
                                        // during that delay ends the thread before any ping.
                                        Thread.sleep(5*1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    while (true) {
                                        try
                                        {
                                            Process process = null;
                                            if( needPing == false )
                                            {
                                                return;
                                            }else
                                            {
                                                // API 16 and below use Runtime.exec. Newer levels
                                                // use ProcessBuilder with stderr merged into stdout,
                                                // so error text is counted as output too.
                                                if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                                                    Log.d("getAveragePing","shiny interface");
                                                    // -c 3 sends three echo requests and -w 3 caps the
                                                    // run at three seconds.
                                                    String command = "/system/bin/ping -w 3 -c 3 "+strURL;
                                                    Log.d("getAveragePing",command);
                                                    process = Runtime
                                                            .getRuntime()
                                                            .exec(command);
                                                }else
                                                {
                                                    Log.d("getAveragePing","ProcessBuilder interface");
                                                    process = new ProcessBuilder()
                                                            .command("/system/bin/ping", "-w", "3", "-c", "3", strURL)
                                                            .redirectErrorStream(true)
                                                            .start();
                                                }
                                                BufferedReader bufferedReader = new BufferedReader(
                                                        new InputStreamReader(process.getInputStream()));

                                                StringBuffer output = new StringBuffer();
                                                int nCount = 0;
                                                String line = null;

                                                // Lines are joined without separators, so the
                                                // summary that follows "statistics" runs on directly
                                                // from the packet lines.
                                                while ((line = bufferedReader.readLine()) != null ) {
                                                    output.append(line);
                                                    nCount++;
                                                }

                                                bufferedReader.close();
                                                Log.i("PING Count", ""+nCount);


                                                if( nCount > 0 ) {
                                                    String strResult = output.toString();
                                                    Log.i("PING String", strResult);

                                                    // The last "statistics" marks the summary section.
                                                    // Adding 10, the length of that word, moves past it.
                                                    // A match at index 0 is skipped by the > 0 test.
                                                    int latIndex = strResult.lastIndexOf("statistics");
                                                    if( latIndex > 0 ) {
                                                        latIndex += 10;
                                                        String latenciesTemp = strResult.substring(latIndex);
                                                        latenciesTemp = latenciesTemp.trim();
                                                        Log.i("PING latency", latenciesTemp);
                                                        // Whatever text follows the marker, trimmed, is
                                                        // passed to native code together with the target
                                                        // host.
                                                        nativeReportPingVal(strURL, latenciesTemp);
                                                    }
                                                }
                                                process.destroy();
                                            }
                                        } catch (IOException e)
                                        {
                                            e.printStackTrace();

                                        }

                                        try {
                                            // The loop pings once every 60 seconds. An interrupt
                                            // during this sleep ends the thread.
                                            Thread.sleep(60*1000);
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                    }
                                }
                            }
                    );

            thread.start();
        }catch(Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * delayTime is in seconds. The "at" value is the current epoch second plus delayTime, so
     * delayTime 60 schedules the notification one minute from now. Returns the id the scheduler
     * assigns, which cancelNofity takes.
     */
    public static int scheduleNotify(String strText, int delayTime)
    {
        Log.d("AppJNIHelper","scheduleNotify:" + new Date().toString());


        JSONObject message = new JSONObject();
        try {
            message.put("smallIcon", "ic_stat_gcm");
            message.put("icon", "icon");

            message.put("at", new Date().getTime()/1000 + delayTime);
            message.put("text", strText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Notification noti = LocalNotification.getInstance().schedule(message);
        Log.d("AppJNIHelper","scheduleNotify:notificationID:" + String.format("%d", noti.getId()));

        return noti.getId();
    }

    public static void  cancelNofity(int nNotiID)
    {
        Log.d("AppJNIHelper","cancelNofity");
        LocalNotification.getInstance().cancel(nNotiID);
    }

    /**
     * Events go through one shared AppEventsLogger bound to the activity that was current at the
     * first call.
     */
    public static void logEvent(String strEventName) {
        Log.d("AppJNIHelper","logEvent");
        if (null == eventLogger) {
            eventLogger = AppEventsLogger.newLogger(Cocos2dxHelper.getActivity());
        }
        eventLogger.logEvent(strEventName);
    }
    /**
     * Thrown by getDeviceIdBySlot when the named method cannot be found or invoked, so
     * getImeisBySlot can retry with another method name.
     */
    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    //获取双卡IMEI 0：卡1的IMEI 1：卡2的IMEI
    public  static String[] getimei() {
        // When no strategy yields both slots, the result is this array with two nulls.
        String[] imei = new String[2];
        try {
            // Strategies run in a fixed order: per-slot TelephonyManager methods, then the MSim
            // service, the getDefault(int) lookup, getDeviceIdGemini with sim ids, and a second
            // telephony service. The first one that fills both slots wins.
            String[] result = getImeisBySlot();

            if (result[0] != null && result[1] != null){

                return result;
            }

            result = IMEI_initQualcommDoubleSim();
            if (result[0] != null && result[1] != null){
                return result;
            }

            result = IMEI_initMtkSecondDoubleSim();

            if (result[0] != null && result[1] != null){

                return result;
            }
            result = IMEI_initMtkDoubleSim();

            if (result[0] != null && result[1] != null){

                return result;
            }

            result = IMEI_initSpreadDoubleSim();
            if (result[0] != null && result[1] != null){

                return result;
            }
        } catch (Exception e) {
        }

        return imei;
    }

    /**
     * Accepts trimmed ids of 11 to 19 characters, so a 15-character IMEI passes and a 10-character
     * value does not.
     */
    private static boolean checkimei(String imei) {
        int len = imei.length();
        if (len > 10 && len < 20){
            return true;
        }
        return false;
    }
    //mtk双ID中的一种获取方法
    private static String[] IMEI_initMtkDoubleSim() {
        String[] imei = new String[2];
        try {
            TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // The sim ids come from the static GEMINI_SIM_1 and GEMINI_SIM_2 fields when they
            // exist. If reading them fails, 0 and 1 are used.
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");

            Integer simId_1 = 0;
            Integer simId_2 = 1;

            try {
                Field fields1 = phoneClass.getField("GEMINI_SIM_1");
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);

                Field fields2 = phoneClass.getField("GEMINI_SIM_2");
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);

            } catch (Exception localException) {
                simId_1 = 0;
                simId_2 = 1;
            }

            Method method = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);

            // If slot 1 throws, for example because trim() is called on a null result, slot 2 is
            // never tried and both entries stay null.
            String r1 = (String) method.invoke(telephonyManager, simId_1);
            r1 = r1.trim();
            if (checkimei(r1)){
                imei[0] = r1;
            }

            String r2 = (String) method.invoke(telephonyManager, simId_2);
            r2 = r2.trim();

            if (checkimei(r2)){
                imei[1] = r2;
            }

        } catch (Exception e) {

        }

        return imei;
    }

    //mtk双ID中的另一种获取方法
    private static  String[] IMEI_initMtkSecondDoubleSim() {

        String[] imei = new String[2];
        try {
            TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");

            Integer simId_1 = 0;
            Integer simId_2 = 1;

            try {
                Field fields1 = phoneClass.getField("GEMINI_SIM_1");
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);

                Field fields2 = phoneClass.getField("GEMINI_SIM_2");
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);

            } catch (Exception localException) {
                simId_1 = 0;
                simId_2 = 1;
            }

            // getDefault(int) is called to get a separate TelephonyManager per sim id, and each
            // one's getDeviceId gives that slot's id.
            Method methodDefault = TelephonyManager.class.getMethod( "getDefault", int.class);

            String r1 = ((TelephonyManager) methodDefault.invoke(telephonyManager, simId_1)).getDeviceId();
            r1 = r1.trim();
            if (checkimei(r1)){
                imei[0] = r1;
            }

            String r2 = ((TelephonyManager) methodDefault.invoke(telephonyManager, simId_2)).getDeviceId();
            r2 = r2.trim();

            if (checkimei(r2)){
                imei[1] = r2;
            }
        } catch (Exception e) {

        }


        return imei;
    }

    //展讯双id获取方法
    private static String[] IMEI_initSpreadDoubleSim() {
        String[] imei = new String[2];
        try {
            Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method getServiceName = phoneFactoryClass.getMethod("getServiceName", String.class, int.class);
            // getServiceName returns the system service name for the second phone. The default
            // telephony service supplies slot 0 below.
            String secondServiceName = (String)getServiceName.invoke(phoneFactoryClass, Context.TELEPHONY_SERVICE,1);

            TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            String r1 = telephonyManager.getDeviceId();
            r1 = r1.trim();
            if (checkimei(r1)){
                imei[0] = r1;
            }

            telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(secondServiceName);

            String r2 = telephonyManager.getDeviceId();
            r2 = r2.trim();
            if (checkimei(r2)){
                imei[1] = r2;
            }

        } catch (Exception e) {

        }

        return imei;
    }

    //高通双id获取方法
    public static String[] IMEI_initQualcommDoubleSim(){
        String[] imei = new String[2];
        try {
            TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> msimClass = Class.forName("android.telephony.MSimTelephonyManager");
            // The "phone_msim" service object is passed to getDeviceId(int) by reflection with
            // slot indexes 0 and 1.
            Object msim = Cocos2dxHelper.getActivity().getSystemService("phone_msim");

            Method mDevIdMethod = msimClass.getMethod("getDeviceId",int.class);
            Integer simId_1 = 0;
            Integer simId_2 = 1;

            String r1 = (String) mDevIdMethod.invoke(msim, simId_1);
            r1 = r1.trim();
            if (checkimei(r1)){
                imei[0] = r1;
            }

            String r2 = (String) mDevIdMethod.invoke(msim, simId_2);
            r2 = r2.trim();

            if (checkimei(r2)){
                imei[1] = r2;
            }

        } catch (Exception e) {

        }

        return imei;
    }

    /**
     * Returns 0 to 5 from calculateSignalLevel with six levels. It returns 0 when there is no
     * BSSID or an exception occurs.
     */
    public static Integer getWiFiLevel() {
        int level = 0;
        try {
            WifiManager wifiManager = (WifiManager) Cocos2dxHelper.getActivity().getSystemService(Context.WIFI_SERVICE);
            //获得信号强度值
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                //链接信号强度，分为6级
                level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 6);
            }
        } catch (Exception e) {
            Log.e("getWiFiLevel", e.toString());
        }
        return level;
    }

    /**
     * Values here are not passed through checkimei, so any non-null strings count. If either
     * getDeviceIdGemini call fails, both slots are read again with getDeviceId(int).
     */
    private static String[] getImeisBySlot() {

        String[] imeiSaved = new String[2];
        Context context = Cocos2dxHelper.getActivity();

        try {
            imeiSaved[0] = getDeviceIdBySlot(context, "getDeviceIdGemini", 0);
            imeiSaved[1] = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
        } catch (GeminiMethodNotFoundException e) {

            e.printStackTrace();

            try {
                imeiSaved[0] = getDeviceIdBySlot(context, "getDeviceId", 0);
                imeiSaved[1] = getDeviceIdBySlot(context, "getDeviceId", 1);
            } catch (GeminiMethodNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        return imeiSaved;
    }

    /**
     * get the selected imei by slotID
     *
     * @param context
     * @param predictedMethodName
     * @param slotID              0 for first slot and 1 for second one.
     * @throws GeminiMethodNotFoundException
     */
    private static String getDeviceIdBySlot(Context context,
                                            String predictedMethodName, int slotID)
            throws GeminiMethodNotFoundException {

        String imei = null;

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {

            // getMethod finds only public methods. A missing method, a failed invoke, or an
            // exception thrown by the method all become GeminiMethodNotFoundException.
            Method getSimID = telephonyManager.getClass().getMethod(predictedMethodName,
                    int.class);

            Object ob_phone = getSimID.invoke(telephonyManager, slotID);

            if (ob_phone != null) {
                // A null result from the method leaves imei null and does not throw.
                imei = ob_phone.toString();

            }
        } catch (Exception e) {

            e.printStackTrace();


            throw new GeminiMethodNotFoundException(predictedMethodName);
        }

        return imei;

    }

    /**
     * Implemented in native code. It receives the pinged host and the trimmed ping summary text.
     */
    private static native void nativeReportPingVal(String strURL, String vals);
    /**
     * The latest GSM signal in dBm, or -1 until a reading has come. The first call registers the
     * signal-strength listener on the main thread.
     */
    public static int getMobileDbm() {
        if (!mIsGsmSignalInit) {
            mIsGsmSignalInit = true;
            // Registration is posted to the main thread, so the caller gets -1 or an older reading
            // until the first callback runs.
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    TelephonyManager phoneMgr = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    phoneMgr.listen(new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            // The ASU value maps to dBm as 2 × asu − 113. For example, asu 20
                            // gives -73 dBm, and getSignalLevel turns that into 2000 + (12 / 10) +
                            // 1 = 2002.
                            mMobileDbm = 2 * signalStrength.getGsmSignalStrength() - 113;
                        }
                    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            });
        }
        return mMobileDbm;
    }

}
