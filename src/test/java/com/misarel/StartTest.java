package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformType;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.StartupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityStartsAfterTheApplication() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("googleplay", StartupConfig.getPlatformName());
        assertEquals(PlatformType.GOOGLEPLAY, MainActivityHolder.PLATFORM);
        assertSame(activity, MainActivityHolder.ACTIVITY);
    }
}
