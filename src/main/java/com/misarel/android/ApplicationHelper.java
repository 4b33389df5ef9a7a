package com.misarel.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.misarel.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Start-up steps of the application: crash reports, the APK identity check, files taken out of
 * the APK and the game's native library.
 */
public class ApplicationHelper {

    static final String TAG = "ApplicationHelper";
    private static final String PREFS = "application_helper";
    private static final String KEY_APK_UUID = "apk_uuid";
    private static final String KEY_BUNDLE_VERSION = "bundle_version";
    /**
     * The engine's native library, libhellolua.so.
     */
    private static final String LIBRARY = "hellolua";

    /**
     * An uncaught exception is written as a .crash file into errorlogs beside the files dir,
     * where LogService uploads it, before the previous handler runs.
     */
    public static void initJavaCrashHandler(Application app) {
        final File errorLogDir = new File(app.getFilesDir(), "../errorlogs");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    errorLogDir.mkdirs();
                    PrintWriter writer = new PrintWriter(new File(errorLogDir, System.currentTimeMillis() + ".crash"), "UTF-8");
                    writer.println("thread: " + thread.getName());
                    ex.printStackTrace(writer);
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "unable to write crash log", e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * The APK's identity: its version code and the time it was installed or updated.
     */
    private static String apkUUid() {
        PackageInfo info = MetaInfo.getPackageInfo();
        return info == null ? "" : info.versionCode + "_" + info.lastUpdateTime;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isApkUUidChanged(Context context) {
        return !apkUUid().equals(prefs(context).getString(KEY_APK_UUID, null));
    }

    public static void writeApkUUid(Context context) {
        prefs(context).edit().putString(KEY_APK_UUID, apkUUid()).commit();
    }

    public static void clearApkUUid(Context context) {
        prefs(context).edit().remove(KEY_APK_UUID).commit();
    }

    public static void cleanCaches(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Copies assets/name into the files dir; true on success.
     */
    public static boolean extractAssetsToFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return copy(in, new File(context.getFilesDir(), name));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unable to extract " + name, e);
            return false;
        }
    }

    /**
     * Copies the native library of this device's ABI out of the APK into the files dir; true on
     * success.
     */
    public static boolean extractLibrary(Context context) {
        String fileName = System.mapLibraryName(LIBRARY);
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                for (String abi : Build.SUPPORTED_ABIS) {
                    ZipEntry entry = apk.getEntry("lib/" + abi + "/" + fileName);
                    if (entry != null) {
                        InputStream in = apk.getInputStream(entry);
                        try {
                            return copy(in, new File(context.getFilesDir(), fileName));
                        } finally {
                            in.close();
                        }
                    }
                }
            } finally {
                apk.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unable to extract " + fileName, e);
        }
        return false;
    }

    private static boolean copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(FileUtils.readStream(in));
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * Loads the engine's library, from the files dir when it was extracted there. The engine is
     * not part of this project, so a missing library is only logged.
     */
    public static void loadLibrary(Context context, boolean external) {
        try {
            if (external) {
                System.load(new File(context.getFilesDir(), System.mapLibraryName(LIBRARY)).getAbsolutePath());
            } else {
                System.loadLibrary(LIBRARY);
            }
        } catch (LinkageError e) {
            Log.w(TAG, "==========" + LIBRARY + " not found.===========");
        }
    }

    /**
     * Records the APK's version name as the bundle version the game starts from, unless one is
     * already kept.
     */
    public static void handleBundleVersion(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_BUNDLE_VERSION)) {
            prefs.edit().putString(KEY_BUNDLE_VERSION, MetaInfo.getApkVersion()).commit();
        }
    }
}
