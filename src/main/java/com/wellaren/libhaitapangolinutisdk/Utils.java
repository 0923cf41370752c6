/*
 * Static helpers for stored ad flags, a weekend test, an asynchronous IP lookup that sets those
 * flags, package and version queries, locale text and logging. The flags are written through
 * SharedPreferencesUtil under the keys "ad" and "adCity", and GameSDK reads "ad" back.
 */
package com.wellaren.libhaitapangolinutisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.wellaren.libhaitapangolinutisdk.global.AppGlobals;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {
    private static String TAG = "Adlog";
    /**
     * Names searched for as plain substrings of the lookup reply in checkIP.
     */
    private static String[] cities = {"北京", "上海", "广州", "深圳", "成都", "杭州", "重庆", "西安", "苏州", "武汉",
            "南京", "天津", "郑州", "长沙", "东莞", "佛山", "宁波", "青岛", "中山"};
    /**
     * Hyphen-separated yyyyMMdd dates held as one string; exceptDay below uses the same layout.
     */
    public static String holiday = "20210919-20210920-20210921-20211001-20211002-20211003-20211004-20211005-20211006-20211007";

    public static String exceptDay = "20210918-20210926-20211009";


    /**
     * Writes "0" to "ad" unconditionally, the same value checkIP writes on a failed request or a
     * city match, and leaves "adCity" untouched.
     */
    public static void netAd() {
        SharedPreferencesUtil.putData("ad", "0");
    }

    public static Boolean isWeekend(Date bDate) {
        // Calendar.getInstance uses the device's default time zone, so the weekday is the local
        // one; Saturday or Sunday gives true.
        Calendar cal = Calendar.getInstance();
        cal.setTime(bDate);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Log.e(TAG, "is Week=================");
            return true;
        }
        Log.e(TAG, "is Day=================");
        return false;
    }

    private static void checkIP() {
        Log.e(TAG, "checkIP===============================");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.live.bilibili.com/client/v1/Ip/getInfoNew").build();
        Call call = client.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so the flags
        // change after checkIP has returned.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "checkIP===============================" + " error");
                // On failure only "ad" is written, so "adCity" keeps any earlier value.
                SharedPreferencesUtil.putData("ad", "0");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e(TAG, result);
                String check = "1";
                // Example: a reply containing cities[2] as a substring sets check to "0" and stops
                // the loop; no match leaves "1".
                for (int i = 0; i < cities.length; i++) {
                    if (result.indexOf(cities[i]) > -1) {
                        check = "0";
                        break;
                    }
                }
                Log.e(TAG, "check===============================" + " " + check);
                // Since check is only ever "0" or "1", "adCity" always gets the same value as
                // "ad".
                SharedPreferencesUtil.putData("adCity", "0".equals(check) ? "0" : "1");
                SharedPreferencesUtil.putData("ad", check);
            }
        });
    }


    /**
     * 获取包名
     *
     * @return String
     */
    public static String getAppPackageName(Context context) {
        // Returns "" instead of throwing, for example when context is null and getPackageName
        // throws.
        String appPackageName = "";
        try {
            appPackageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appPackageName;
    }


    /**
     * 获取应用程序的版本名
     */
    public static String getVersion(Activity activity) {
        PackageManager manager;
        PackageInfo info = null;
        String version = "";
        // Every exception is caught, so a null activity or an unknown package yields "".
        try {
            manager = activity.getPackageManager();
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static long getAppVersionCode(Context context) {
        // Stays 0 if the package is not found; other exception types are not caught here.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28 (P); earlier versions read the int
            // versionCode, which widens to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[getAppVersionCode]-error：" + e.getMessage());
        }
        return appVersionCode;
    }

    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[getAppVersionName]-error：" + e.getMessage());
        }
        return appVersionName;
    }

    public static String getLanguage(Context context){
        Locale locale;
        // API 24 (N) and later take the first entry of the locale list; older versions read the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Example: English in the United States gives "en-US"; a locale with no country gives
        // "en-".
        return locale.getLanguage()+"-"+locale.getCountry();
    }

    public static void logMessage(String tx) {
        Log.i(TAG, tx);
    }

    public static void log(String tag, String msg) {
        Log.i("log-->" + tag, msg);
    }

    //app是否debug
    public static boolean isApkInDebug() {
        // Tests the FLAG_DEBUGGABLE bit, so AppGlobals.getApplication() must return a non-null
        // application.
        return (AppGlobals.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}
