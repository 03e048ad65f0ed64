package com.bratarel.loginlib.crash;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.renladex.bike.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The handler ends the process with System.exit(10), which the JVM running the tests cannot
 * survive, so the crash log is written through the handler's own writer, as uncaughtException does
 * first.
 */
@RunWith(AppTestRunner.class)
public class CrashLogTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed for every thread when the app starts the login library; the analytics library,
        // started later, puts its own handler in front, which hands the crash on to it.
        Object handler = Thread.getDefaultUncaughtExceptionHandler();
        for (int i = 0; i < 3 && handler != null && !(handler instanceof SDKUncaughtExceptionHandler); i++) {
            Object next = null;
            for (Field field : handler.getClass().getDeclaredFields()) {
                if (field.getType() == Thread.UncaughtExceptionHandler.class) {
                    field.setAccessible(true);
                    next = field.get(handler);
                }
            }
            handler = next;
        }
        assertTrue(String.valueOf(handler), handler instanceof SDKUncaughtExceptionHandler);

        Method write = SDKUncaughtExceptionHandler.class.getDeclaredMethod("writeToFile", Thread.class, Throwable.class);
        write.setAccessible(true);
        Thread thread = new Thread("rider");
        File log = (File) write.invoke(handler, thread, new IllegalStateException("brake cable snapped"));

        assertEquals(ContextCompat.getExternalFilesDirs(app, "CrashLog")[0], log.getParentFile());
        assertTrue(log.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Thread: " + thread.getId()));
        assertTrue(text, text.contains("Message: brake cable snapped"));
        assertTrue(text, text.contains("Version Name: " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
        assertTrue(text, text.contains("java.lang.IllegalStateException: brake cable snapped"));
        assertTrue(text, text.contains("at com.bratarel.loginlib.crash.CrashLogTest"));
    }
}
