/*
 * Static Android helpers with no shared state. They cover index math for paging a horizontal
 * RecyclerView grid, request signing through Md5Util, flow numbers, explicit service intents,
 * process names from /proc, a device identifier with several fallbacks, app version lookup, APK
 * install and browser launch. The string form of genSign parses a query string into a sorted map
 * and passes it to the map form. getUniqueNo falls back to getUUID, which keeps a generated id in
 * shared preferences. Most failures are swallowed and reported as null, -1, an empty string or an
 * early return.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import telvebex.model.system.Action;

public class AndroidUtils {

    /**
     * 计算recyclerview  horizontal gridlayout 补位的个数
     * @param count 总的item的个数
     * @param horizontalNum 列数
     * @param rowNum 行数
     * @return the integer
     */
    public static int computeRecyclerViewHorizontalGridlayoutPaddingCount(int count, int horizontalNum, int rowNum) {
        // A page holds horizontalNum × rowNum cells. Example: 5 items, 3 columns and 2 rows give a
        // page of 6 and (0 + 1) × 6 − 5 = 1 padding cell, while 12 items give 0. A zero column or
        // row count makes the modulo throw ArithmeticException.
        int totalNum = horizontalNum * rowNum;
        if (count % totalNum == 0) {
            return 0;
        }
        return (count / totalNum + 1) * totalNum - count;
    }

    /**
     * Within each page, the entry at num + row × horizontalNum + col holds num + col × rowNum +
     * row, converting column-first numbering to row-first. The length is count rounded up to whole
     * pages, so last-page entries can exceed count − 1, matching the padding cells above. Example:
     * 5 items, 3 columns and 2 rows give [0, 2, 4, 1, 3, 5].
     */
    public static int[] computeRecyclerViewHorizontalGridlayoutRealPostion(int count, int horizontalNum, int rowNum) {
        int[] indexArray = new int[(count + horizontalNum * rowNum - 1) / (horizontalNum * rowNum) * horizontalNum * rowNum];
        int totalCount = horizontalNum * rowNum;
        int totalLoadCount = 0;
        if (count % totalCount == 0) {
            totalLoadCount = count / totalCount;
        } else {
            totalLoadCount = count / totalCount + 1;
        }

        for (int i = 0; i < totalLoadCount; i++) {
            int[][] total = new int[horizontalNum][rowNum];
            int num = i * horizontalNum * rowNum;
            int addNum = num;
            for (int col = 0; col < total.length; col++) {
                for (int row = 0; row < total[0].length; row++) {
                    total[col][row] = addNum;
                    addNum++;
                }
            }
            int length = total[0].length;
            int width = total.length;
            // copy is the transpose of total, so reading it row by row below yields the row-first
            // order.
            int[][] copy = new int[length][width];
            for (int col = 0; col < total.length; col++) {
                for (int row = 0; row < total[col].length; row++) {
                    copy[row][col] = total[col][row];
                }
            }
            for (int row = 0; row < copy.length; row++) {
                for (int col = 0; col < copy[row].length; col++) {
                    // num starts at the page's first index and serves as the write cursor into
                    // indexArray.
                    indexArray[num] = copy[row][col];
                    num++;
                }
            }
        }

        return indexArray;
    }

    /**
     * 生成不带key参数的sign值
     * @param params  sign的参数
     * @param key 加密key
     */
    public static String genSign(String params, String key){
        // TreeMap sorts parameters by key, so the order in the query string does not matter. A
        // repeated key keeps its last value.
        TreeMap<String, String> treeMap = new TreeMap<>();
        String[] array = params.split("&");
        for (int i = 0; i < array.length; i++) {
            // Limit 2 keeps any further '=' inside the value. A pair with no '=' is stored with an
            // empty value.
            String[] ar = array[i].split("=", 2);
            if (ar.length > 1) {
                treeMap.put(ar[0], ar[1]);
            } else {
                treeMap.put(ar[0], StringUtils.emptyString());
            }
        }
        return genSign(treeMap, key);
    }
    /**
     * 生成sign值
     *
     * @param parameters 参数
     * @param key        密钥
     * @return 返回签名
     */
    public static String genSign(SortedMap<String, String> parameters, String key) {
        String sign = StringUtils.emptyString();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // Builds k=v pairs joined by '&' in sorted key order, with no URL encoding.
            sign += k + "=" + v + "&";
        }
        if (sign.length() > 0) {
            sign = sign.substring(0, sign.length() - 1);
        }
        // Sorting happens before lowercasing, so uppercase keys come first, and the key is
        // appended with no separator. Example: {a=1, B=X} with key s hashes "b=x&a=1s".
        sign = sign.toLowerCase();
        sign += key;
        return Md5Util.getMD5Code(sign);
    }

    public static String genUniqueFlowNo() {
        // The random suffix 0–999 is not zero-padded, so the length of the result varies by up to
        // two digits.
        return System.currentTimeMillis() + "" + (new Random().nextInt(1000));
    }

    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Returns null unless exactly one service matches, so an ambiguous or unmatched intent
        // never gets a component.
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

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process arguments separated by NUL characters, and only its first
            // line is read.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim() removes every leading and trailing character up to U+0020, so trailing
                // NULs go. Any NUL-separated arguments remain inside the string.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
            }
        }
        return null;
    }

    public static String getUUID(Context context) {
        SharedPreferences mPref = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        // The id lives under key "uuid" in the private preference file "uuid". It is created on
        // the first call that finds it empty.
        String uuid = mPref != null ? mPref.getString("uuid", "") : null;
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            mPref.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    @SuppressLint("MissingPermission")
    public static String getUniqueNo(Context context) {
        // Tries, in order, the device ID, the SIM serial number, ANDROID_ID and finally the stored
        // random id. A null or blank value moves on to the next source.
        String uuid = null;
        try {
            if (StringUtils.isNullOrTrimEmpty(uuid)) {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Exceptions here, such as a SecurityException without the phone-state permission,
                // are swallowed and fall through to ANDROID_ID.
                uuid = mTelephonyManager.getDeviceId();
                if (StringUtils.isNullOrTrimEmpty(uuid)) {
                    uuid = mTelephonyManager.getSimSerialNumber();
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (StringUtils.isNullOrTrimEmpty(uuid)) {
                uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ex) {
        }

        if (StringUtils.isNullOrTrimEmpty(uuid)) {
            // getUUID either returns a non-empty id or throws, so this last step yields a
            // non-empty id.
            uuid = getUUID(context);
        }
        return uuid;
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            // -1 covers both a null context and a package the manager cannot find.
            return -1;
        }
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verCode;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return StringUtils.emptyString();
        }
        String version = StringUtils.emptyString();
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static void installApk(String path, Context context) {
        File file = new File(path);
        // A missing file returns silently without starting anything.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// address may not leave the app, so the installer gets a content
        // address from the FileProvider instead.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.parse("file://" + path);
        // The read grant lets the installer open the content address handed out by the
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String url, String chooserTitle, Action action) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        PackageManager packageManager = context.getPackageManager();
        // The chooser opens only when some activity can handle the URL. Otherwise the optional
        // action runs as the fallback.
        if (intent.resolveActivity(packageManager) != null) {
            ComponentName componentName = intent.resolveActivity(packageManager);
            context.startActivity(Intent.createChooser(intent, chooserTitle));
        } else {
            if (action != null)
                action.doAction();
        }
    }
}
