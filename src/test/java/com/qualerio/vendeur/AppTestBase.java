package com.qualerio.vendeur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import java.time.LocalDate;
import java.util.ArrayList;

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
        forgetSnackbars();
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

    /** Articles and the Tarif [1] packs as a sync leaves them. */
    protected void seedCatalogue() {
        seedArticle("A1", "Eau minérale 1.5L", "EAU15", "6130000000011", 6, 240, 40, 38, 35, "", 19);
        seedArticle("A2", "Jus d'orange 1L", "JUS1", "6130000000028", 12, 120, 120, 115, 110, "", 19);
        seedArticle("A3", "Soda cola 33cl", "COLA33", "6130000000035", 24, 0, 60, 55, 50, "", 19);
        seedArticle("A4", "Lait UHT 1L", "LAIT1", "6130000000042", 6, 60, 95, 90, 85, "Tarif [2]", 9);
        seedPack(5, 2, 10, 1, -1);
        seedPack(10, 11, 100, 5, -1);
    }

    /** A bon of C1 as the sale screen saves it: 12 bottles of water (2 packs), 5 % off, 19 % TVA. */
    protected int seedBon() {
        Article water = db.getArticle("A1");
        water.qav = 12;
        int bon = (int) db.insertBon(new Operation(1, 542.64f, "C1", 0, "", "Epicerie Nour", ""), 5, 28.56f);
        db.insertArticleBon(water, bon, "Tarif [1]", 1);
        db.updateArticleQuantity("A1", 228);
        return bon;
    }

    protected void seedArticle(String code, String name, String reference, String barcode, int nuc, int stock,
                               float price, float price2, float price3, String tarif, double tva) {
        Article article = new Article(price, 0, code, name, nuc, stock, reference, barcode, price2, price3);
        article.tarif = tarif;
        article.tva = tva;
        db.insertArticle(article);
    }

    /** A Tarif [1] pack of colisage to colisageMax packs, with A1 bounded by min and max and A2 free. */
    private void seedPack(float pers, int colisage, int colisageMax, int min, int max) {
        Remise pack = new Remise(pers, colisage, "Tarif [1]");
        pack.colisage_max = colisageMax;
        int id = (int) db.insertRemise(pack);
        db.insertRemiseArticle(id, "A1", min, max);
        db.insertRemiseArticle(id, "A2", -1, -1);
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

    /**
     * Material's SnackbarManager keeps the snackbar on screen until its timeout, which the paused
     * main looper never reaches, and holds the one shown next only weakly until that one leaves: a
     * garbage collection in between would lose it. Forgetting them lets the next snackbar show at once.
     */
    private static void forgetSnackbars() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest snackbar an activity shows, or null; the next snackbar shows at once. */
    protected static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        String text = null;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getId() == com.google.android.material.R.id.snackbar_text) text = ((TextView) view).getText().toString();
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        forgetSnackbars();
        return text;
    }

    /** The text of a view in the row a list shows at a position. */
    protected static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Answers the latest alert dialog with its positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases a button, as a finger does. */
    protected static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps a row of a list, with the row's own view. */
    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The camera is a device: a detection is handed to the scanner dialog's own processor, reached
     * through its surface's callback, the camera source and the detector that it feeds.
     */
    @SuppressWarnings("unchecked")
    protected static void detect(SurfaceView surface, String code) throws Exception {
        SurfaceHolder.Callback callback = ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks().iterator().next();
        Object source = field(callback, CameraSource.class);
        Object frames = null;
        for (Field f : CameraSource.class.getDeclaredFields()) {
            if (f.getType().getName().startsWith(CameraSource.class.getName() + "$")) {
                f.setAccessible(true);
                frames = f.get(source);
            }
        }
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) field(field(frames, Detector.class), Detector.Processor.class);
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    private static Object field(Object owner, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        throw new AssertionError("no " + type + " in " + owner);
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
