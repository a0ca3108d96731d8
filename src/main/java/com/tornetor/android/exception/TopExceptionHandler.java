/*
 * Builds a plain-text crash report when a thread ends with an uncaught exception, posts it if the
 * device is online, and then passes the exception on to the handler that was the default when this
 * object was built. uncaughtException drives it in a fixed order: createReport writes the
 * exception, its stack and its direct cause; appendInformation adds package, device and storage
 * details; sendReport posts the text. Each group of details is read in its own try block, so one
 * failed group leaves only its own fields printed as "null". Because the previous handler is
 * captured in the constructor, an instance has to be created before it is itself made the default
 * for the chain to reach that earlier handler.
 */
package com.tornetor.android.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tornetor.android.controller.SystemController;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "TopExceptionHandler";

    /**
     * Used for the package lookup, the files directory, the online check and building the
     * SystemController.
     */
    private Context context = null;

    /**
     * Whatever handler was the default at construction; every crash ends by delegating to it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public TopExceptionHandler(Context context) {
        this.context = context;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Building and sending are wrapped together so a failure in either is only logged and can
        // never stop the exception from reaching the previous handler below.
        try {
            StringBuilder report = createReport(e);
            appendInformation(report);
            sendReport(report);
        } catch (Exception ex1) {
            Log.e(TAG, "Uploading stacktrace to AppServer failed!", ex1);
        }

        Log.e(TAG, "", e);

        // Delegation comes last, after the report attempt, so the previous handler's usual crash
        // behaviour still runs.
        defaultUEH.uncaughtException(t, e);
    }

    private void sendReport(StringBuilder report) {
        // Offline, the report is dropped rather than kept for later.
        if (SystemUtils.isOnline(context)) {
            SystemController systemController = new SystemController(context);
            systemController.postStacktrace(report.toString());
        }
    }

    private StringBuilder createReport(Throwable e) {
        StackTraceElement[] arr = e.getStackTrace();
        final StringBuilder report = new StringBuilder();

        report.append("--------- Android exception report - ");
        // Day.month.year and 24-hour time, formatted in the default locale and time zone.
        report.append((new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")).format(new Date()));
        report.append(" ---------\n");
        report.append(e.toString());

        report.append("\n\n--------- Stack trace ---------\n");
        // One frame per line, each indented by four spaces.
        for (int i = 0; i < arr.length; i++) {
            report.append("    ");
            report.append(arr[i].toString());
            report.append("\n");
        }
        report.append("\n");

        // Append the cause and its stack trace, if any
        report.append("--------- Cause ---------\n");
        Throwable cause = e.getCause();
        // Only the direct cause is written; a cause of the cause is not followed. With no cause
        // the section holds the text "null".
        if (cause != null) {
            report.append(cause.toString());
            report.append("\n\n");
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report.append("    " + arr[i].toString());
                report.append("\n");
            }
        } else {
            report.append("null");
        }

        return report;
    }

    /**
     * Every field starts as null and StringBuilder.append writes a null String as "null", so a
     * group whose try block failed still produces its labels.
     */
    private void appendInformation(StringBuilder report) {
        String versionName = null;
        String packageName = null;
        String filePath = null;
        String phoneModel = null;
        String androidVersion = null;
        String sdk = null;
        String incremental = null;
        String board = null;
        String brand = null;
        String device = null;
        String display = null;
        String fingerPrint = null;
        String host = null;
        String id = null;
        String model = null;
        String product = null;
        String tags = null;
        String time = null;
        String type = null;
        String user = null;
        String totalInternalMemory = null;
        String availableInternalMemory = null;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            // Version
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Package name
            packageName = pi.packageName;
        } catch (Exception e) {
            Log.e(TAG, "Fetching package info failed", e);
        }

        try {
            filePath = context.getFilesDir().getAbsolutePath();
            phoneModel = Build.MODEL;
            androidVersion = Build.VERSION.RELEASE;
            sdk = Build.VERSION.SDK;
        } catch (Exception e) {
            Log.e(TAG, "Fetching device info (1) failed", e);
        }

        try {
            incremental = Build.VERSION.INCREMENTAL;
            board = Build.BOARD;
            brand = Build.BRAND;
            device = Build.DEVICE;
            display = Build.DISPLAY;
            fingerPrint = Build.FINGERPRINT;
            host = Build.HOST;
            id = Build.ID;
            model = Build.MODEL;
            product = Build.PRODUCT;
            tags = Build.TAGS;
            // Build.TIME is a long, written as its decimal digits.
            time = String.valueOf(Build.TIME);
            type = Build.TYPE;
            user = Build.USER;
        } catch (Exception e) {
            Log.e(TAG, "Fetching device info (2) failed", e);
        }

        try {
            // Both values are byte counts, printed as plain decimal numbers.
            totalInternalMemory = String.valueOf(getTotalInternalMemorySize());
            availableInternalMemory = String.valueOf(getAvailableInternalMemorySize());
        } catch (Exception e) {
            Log.e(TAG, "Fetching memory info failed", e);
        }

        /* Package */
        report.append("\n\n--------- Package ---------");
        report.append("\nVersion: ");
        report.append(versionName);
        report.append("\nPackage: ");
        report.append(packageName);

        /* Device */
        report.append("\n\n--------- Device ---------");
        report.append("\nFilePath : ");
        report.append(filePath);
        report.append("\nPhone Model: ");
        report.append(phoneModel);
        report.append("\nAndroid Version: ");
        report.append(androidVersion);
        report.append("\nSDK: ");
        report.append(sdk);
        report.append("\nIncremental: ");
        report.append(incremental);
        report.append("\nBoard: ");
        report.append(board);
        report.append("\nBrand: ");
        report.append(brand);
        report.append("\nDevice: ");
        report.append(device);
        report.append("\nDisplay: ");
        report.append(display);
        report.append("\nFinger Print: ");
        report.append(fingerPrint);
        report.append("\nHost: ");
        report.append(host);
        report.append("\nID: ");
        report.append(id);
        report.append("\nModel: ");
        report.append(model);
        report.append("\nProduct: ");
        report.append(product);
        report.append("\nTags: ");
        report.append(tags);
        report.append("\nTime: ");
        report.append(time);
        report.append("\nType: ");
        report.append(type);
        report.append("\nUser: ");
        report.append(user);
        report.append("\nTotal Internal memory: ");
        report.append(totalInternalMemory);
        report.append("\nAvailable Internal memory: ");
        report.append(availableInternalMemory);
    }

    @SuppressWarnings("deprecation")
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

}
