/*
 * Checks that a crash reaches the login library's uncaught-exception handler and is written as a
 * timestamped text file in the app's external CrashLog folder. The test first walks from the
 * default handler through any handlers that wrap it, reading their handler-typed fields, until it
 * finds the library's one. It then runs either the whole handler, checking that the screen
 * finished and the process was killed, or only its private writer. Either way, exactly one log
 * file must hold the thread id, message, version name and stack trace.
 */
package com.bratarel.loginlib.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.ui.faq.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The handler ends the process with System.exit(10). Where the JVM lets a security manager refuse
 * that exit, the whole handler runs; otherwise the crash log is written through the handler's own
 * writer, as uncaughtException does first.
 */
@RunWith(AppTestRunner.class)
public class CrashLogTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed for every thread when the app starts the login library; the analytics library,
        // started later, puts its own handler in front, which hands the crash on to it.
        Object handler = Thread.getDefaultUncaughtExceptionHandler();
        // At most three hops are followed, and the walk stops early on null or on reaching the
        // library's handler.
        for (int i = 0; i < 3 && handler != null && !(handler instanceof SDKUncaughtExceptionHandler); i++) {
            Object next = null;
            // The next handler comes from any field of handler type; if several match, the last
            // one read wins, and if none match, the walk ends on null.
            for (Field field : handler.getClass().getDeclaredFields()) {
                if (field.getType() == Thread.UncaughtExceptionHandler.class) {
                    field.setAccessible(true);
                    next = field.get(handler);
                }
            }
            handler = next;
        }
        // The found handler's string form is the failure message, showing which handler was
        // reached instead.
        assertTrue(String.valueOf(handler), handler instanceof SDKUncaughtExceptionHandler);

        // A live activity gives the handler a screen to finish, which is checked after the exit is
        // refused.
        Activity screen = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        Thread thread = new Thread("rider");
        Throwable crash = new IllegalStateException("brake cable snapped");
        File dir = ContextCompat.getExternalFilesDirs(app, "CrashLog")[0];
        if (refuseExit()) {
            try {
                ((SDKUncaughtExceptionHandler) handler).uncaughtException(thread, crash);
                // Reaching this line means uncaughtException returned without calling System.exit.
                throw new AssertionError("the handler returned");
            } catch (SecurityException exit) {
                // The message carries the exit status, which checkExit in refuseExit puts into it.
                assertEquals("exit 10", exit.getMessage());
            } finally {
                // The manager is removed on every path so that later tests run without it.
                System.setSecurityManager(null);
            }
            assertTrue(screen.isFinishing());
            // ShadowProcess records the kill of the current pid instead of ending the JVM.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } else {
            // writeToFile is private, so it is looked up by name and parameter types and made
            // accessible.
            Method write = SDKUncaughtExceptionHandler.class.getDeclaredMethod("writeToFile", Thread.class, Throwable.class);
            write.setAccessible(true);
            write.invoke(handler, thread, crash);
        }

        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        // The name is digit groups of 4-2-2_2-2-2 for date and time, with a .txt suffix.
        assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Thread: " + thread.getId()));
        assertTrue(text, text.contains("Message: brake cable snapped"));
        assertTrue(text, text.contains("Version Name: " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
        assertTrue(text, text.contains("java.lang.IllegalStateException: brake cable snapped"));
        // The stack trace was captured where the exception was created in this test, so its frames
        // name this class.
        assertTrue(text, text.contains("at com.bratarel.loginlib.crash.CrashLogTest"));
    }

    /** Installs a security manager that refuses System.exit, if the JVM still allows one. */
    @SuppressWarnings("removal")
    private static boolean refuseExit() {
        try {
            // Both checkPermission overloads allow everything, including installing this manager,
            // and only checkExit refuses by throwing.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
}
