package com.renladex.bike;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.SignInResponse;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test under Robolectric against the back-end stand-in: the server starts once, before the
 * app's first class is loaded, and the base-URL settings point the app at it. The stand-in's classes
 * are shared with the tests (not loaded again in the sandbox), so a test reads the state it keeps.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final BackendServer SERVER;

    static {
        try {
            SERVER = BackendServer.shared();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }

    /** Signs a member in through the login library, as its sign-in screen does. */
    public static void signIn(String account, String password) {
        SDKApiClient.getInstance().requestSignIn(account, password, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
            }

            @Override
            public void onFailure(int status, Map<String, String> headers, Throwable error, String raw) {
            }

            @Override
            public void onApiStatusCode(int code, Map<String, String> headers, String message) {
            }
        });
        waitFor(() -> LoginLibrary.getInstance().isUserSignedIn());
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive on other threads, and
     * the looper's clock moves on with the time waited, so that delayed tasks run.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
