/*
 * Android helpers for device and package details, plus two independent groups: index arithmetic
 * for a horizontally paged grid list, and request signing. In the grid pair, the padding count
 * gives how many filler items bring the item total to whole pages, and the position map gives, for
 * each slot of those pages, which item index belongs there. The two genSign overloads chain: the
 * string form parses a query string into a sorted map and hands it to the map form, which builds
 * the text and hashes it.
 */
package com.telvebex.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import app.util2.AndroidUtils;

public class CommonUtil {

    /**
     * Tries three identifiers in turn: the build serial unless it is empty or "unknown", then the
     * Android ID, then the telephony device ID. It returns whatever the last source tried gives.
     */
    public static String getUniqueNo(Context context) {
        String devSerial = Build.SERIAL;
        if (StringUtil.isEmptyString(devSerial) || "unknown".equalsIgnoreCase(devSerial)) {
            devSerial = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (StringUtil.isEmptyString(devSerial)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            devSerial = tm.getDeviceId();
        }

        return devSerial;
    }

    public static int getVersionCode(Context context) {
        // -1 signals that the package lookup failed.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionCode;
    }

    public static String getVersionName(Context context) {
        // The empty string signals that the package lookup failed.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionName;
    }

    public static void installApk(String file, Context context) {
        AndroidUtils.installApk(file, context);
    }

    /**
     * 计算水平滚动gridRecyclerView每个item的实际位置
     *
     * @param row    行(高度)
     * @param col    列(宽度)
     */
    public static int[] computeRecyclerViewHorizontalGridlayoutRealPostion(int number, int row, int col) {
        // The array length is number rounded up to whole pages of row*col slots, so row*col must
        // be non-zero. Each page is filled row-major with consecutive indices, transposed and read
        // back, which maps slot base + j*row + i to item base + i*col + j. For example row 2, col
        // 3 and number 4 give one page, grid [[0,1,2],[3,4,5]] and result [0,3,1,4,2,5]. A number
        // of 0 gives an empty array.
        int[] realPos = new int[(number + row * col - 1) / (row * col) * row * col];
        int x = row * col;
        int page, idx, idx1;
        int[][] oldArray, newArray;

        if (number % x == 0) {
            page = number / x;
        } else {
            page = number / x + 1;
        }

        for (int k = 0; k < page; k++) {
            oldArray = new int[row][col];

            idx = k * row * col;
            for (int i = 0; i < oldArray.length; i++) {
                for (int j = 0; j < oldArray[0].length; j++) {
                    oldArray[i][j] = idx;
                    idx++;
                }
            }

            newArray = new int[oldArray[0].length][oldArray.length];

            for (int i = 0; i < oldArray.length; i++) {
                for (int j = 0; j < oldArray[i].length; j++) {
                    newArray[j][i] = oldArray[i][j];
                }
            }

            idx1 = k * row * col;

            for (int i = 0; i < newArray.length; i++) {
                for (int j = 0; j < newArray[i].length; j++) {
                    realPos[idx1] = newArray[i][j];

                    idx1++;
                }
            }
        }

        return realPos;
    }

    /**
     * 水平GridLayout时，列数据需要凑够行数，否则绘制现出现问题, 此函数计算出需要填充的数据量
     */
    public static int computeRecyclerViewHorizontalGridlayoutPaddingCount(int number, int row, int col) {
        // For example number 4 with 2 rows and 3 columns fills one page of 6 slots, so 2 fillers
        // are needed; an exact multiple needs none.
        int x = row * col;
        if (number % x == 0) {
            return 0;
        } else {
            int page = number / x + 1;
            return page * x - number;
        }
    }

    /**
     * Returns a copy of the intent aimed at the single service that matches it, or null when no
     * service matches or more than one does.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);

        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;

        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);

        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Splits on "&" and then on the first "=", so values may contain "=". A pair without "=" gets
     * an empty value, and a repeated key keeps its last value. The TreeMap orders keys, so
     * "b=2&a=1" becomes a=1, b=2.
     */
    public static String genSign(String url, String skey) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        String[] kv = url.split("&");
        String[] kav = null;
        for (int i = 0; i < kv.length; i++) {
            kav = kv[i].split("=", 2);
            if (kav.length > 1) {
                sortedMap.put(kav[0], kav[1]);
            } else {
                sortedMap.put(kav[0], StringUtil.emptyString());
            }
        }

        return genSign(sortedMap, skey);
    }

    /**
     * Joins the entries as key=value with "&" in key order, drops the final "&", lowercases the
     * whole text (keys and values alike), appends skey unchanged and returns Md5Util's code for
     * the result. For example {A=X, b=1} with the key "K" hashes "a=x&b=1K". Keys are sorted in
     * their original case before lowercasing, so "B" sorts ahead of "a".
     */
    public static String genSign(SortedMap<String, String> sortedMap, String skey) {
        String org = StringUtil.emptyString();
        for (Map.Entry<String, String> item : sortedMap.entrySet()) {
            org = org + item.getKey() + "=" + item.getValue() + "&";
        }
        if (org.length() > 0) {
            org = org.substring(0, org.length() - 1);
        }

        org = org.toLowerCase();

        org = org + skey;

        return app.util2.Md5Util.getMD5Code(org);
    }
}
