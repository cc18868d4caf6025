package com.qualerio.vendeur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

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
    protected DatabaseManager db;
    protected static final String TODAY = LocalDate.now().toString();

    @Before
    public void setUpApp() {
        useAndroidPlatform();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("app", Context.MODE_PRIVATE);
        db = new DatabaseManager(app);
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

    /** The day as a sync leaves it: today's date and the tour's index. */
    protected void seedDay(int tourne) {
        prefs.edit().putString("date", TODAY).putInt("tourne", tourne).commit();
    }

    protected void seedClient(String code, String name, String vanne, float solde, String tarif, int tva) {
        db.insertClient(new Client(0, name, code, "Rue " + code, "0555" + code, "Alger", solde, null, tarif), vanne, false, tva, 1);
    }

    /** Opens home with its sync pointed at a closed port on this machine, and waits for it to end. */
    protected home openHome() throws InterruptedException {
        prefs.edit().putString("api_url", "http://127.0.0.1:1/").putString("sync_url", "http://127.0.0.1:1/").commit();
        home activity = Robolectric.buildActivity(home.class).setup().get();
        waitUntil(() -> !activity.still);
        return activity;
    }

    /** Selects a tab of home's bottom navigation and returns the fragment it shows. */
    protected static Fragment openTab(home activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.pager);
    }

    /** The text of the snackbar an activity shows, or null. */
    protected static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Answers the latest alert dialog with its positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
