package com.misarel.android;

import android.app.Activity;

import com.misarel.android.utils.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's activity. Results for the Lua scripts go to the engine's GL thread; the engine is not
 * part of this project, so one background thread stands in for that thread.
 */
public class BaseActivity extends Activity {

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new DaemonThreadFactory());

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
