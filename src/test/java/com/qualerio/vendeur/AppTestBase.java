package com.qualerio.vendeur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared ground of the tests: the "app" preferences, the company-server stand-in on this machine
 * with the address settings pointed at it, and waiting on work that ends on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SharedPreferences prefs;
    protected CompanyServerStandIn standIn;

    @Before
    public void setUpApp() {
        useAndroidPlatform();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @After
    public void stopStandIn() {
        if (standIn != null) standIn.stop();
    }

    /**
     * Retrofit and OkHttp decide from java.vm.name whether they run on Android; on Android, Retrofit
     * delivers enqueue() callbacks on the main thread. Their platform is chosen once, on first use.
     */
    static void useAndroidPlatform() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
            okhttp3.internal.platform.Platform.get();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected CompanyServerStandIn startStandIn() throws Exception {
        standIn = CompanyServerStandIn.start(0);
        prefs.edit().putString("api_url", standIn.url()).putString("sync_url", standIn.url()).commit();
        return standIn;
    }

    /** Logs the stand-in's seller in through the login screen, which saves the profile and token. */
    protected void login() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("karim");
        ((EditText) activity.findViewById(R.id.user_password)).setText("tournee2026");
        activity.findViewById(R.id.connect).performClick();
        waitForScreen(activity);
    }

    /** The next screen the activity opened, passing over permission requests; null when none. */
    protected static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    /** Waits for the activity to open another of the app's screens, and returns its intent. */
    protected static Intent waitForScreen(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextScreen(activity)) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
