package com.xiaomi.wv;

import static org.junit.Assert.*;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resolves() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.xiaomi.wv", app.getPackageName());
        Intent i = MDActivity.createPendingIntent(app, 1, "[]");
        assertNotNull(app.getPackageManager().resolveActivity(i, 0));
        System.out.println("ext=" + android.os.Environment.getExternalStorageDirectory() + " state=" + android.os.Environment.getExternalStorageState());
    }
}
