/*
 * Checks the home dashboard, the location-off prompt and the map screen for day 2. On that day,
 * three of the four seeded clients fall in the tour, and two of those three have stored positions.
 * The counters and progress bar compare the "numbers" and "numberv" preferences with the tour
 * size. The map test replaces the Google Maps delegates with java.lang.reflect.Proxy instances
 * that record addMarker and moveCamera, so onMapReady runs without a real map.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class DashboardTest extends AppTestBase {

    @Before
    public void tour() {
        seedDay(2);
        seedClient("C1", "Epicerie Nour", "0010000", 0, "Tarif [1]", 0);
        seedClient("C2", "Superette El Amel", "0010000", 0, "Tarif [2]", 0);
        seedClient("C3", "Alimentation Yacine", "0010000", 0, "Tarif [3]", 0);
        // Café des Amis has "1100000" and falls outside the day-2 tour, unlike the three "0010000"
        // clients.
        seedClient("C4", "Café des Amis", "1100000", 0, "Tarif [1]", 0);
        db.updateClientPosition("C1", "36.75A3.04");
        db.updateClientPosition("C3", "36.57A2.91");
        // numbers 1 and numberv 2 are shown over the tour size of 3, and "name" fills the username
        // line.
        prefs.edit().putString("name", "Karim Benali").putString("_id", "V1").putInt("numbers", 1).putInt("numberv", 2).commit();
    }

    private static String text(home activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsAgainstTheTourAndOpensArchiveAndMap() throws Exception {
        home activity = openHome();
        assertEquals("Utilisateur : Karim Benali", text(activity, R.id.username));
        assertEquals("1 / 3", text(activity, R.id.texts));
        assertEquals("2 / 3", text(activity, R.id.textv));
        // The visit bar uses the tour size as its max and numberv as its progress.
        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.tauxv)).getMax());
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.tauxv)).getProgress());

        activity.findViewById(R.id.archive).performClick();
        assertEquals(Archive.class.getName(), nextScreen(activity).getComponent().getClassName());
        WebView archive = Robolectric.buildActivity(Archive.class).setup().get().findViewById(R.id.webView);
        // The archive page's URL ends with the vendor id stored under "_id".
        assertTrue(shadowOf(archive).getLastLoadedUrl().endsWith("/archive/V1"));
        activity.findViewById(R.id.map).performClick();
        assertEquals(MapsActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void locationOffIsPromptedAndNoSyncStarts() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are disabled, and the still flag is expected to stay
        // false.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home activity = Robolectric.buildActivity(home.class).setup().get();
        assertFalse(activity.still);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Le service de localisation est désactivé", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the location source settings screen once the looper has run.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void mapMarksEachTourClientWithAPosition() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ArrayList<MarkerOptions> markers = new ArrayList<>();
        Object[] camera = new Object[1];
        // Each proxied call returns null, including addMarker. The calls are recorded only by
        // method name, in order.
        IGoogleMapDelegate map = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
                    // moveCamera receives the wrapper built by the factory proxy below, so
                    // unwrapping it gives back the LatLng handed to the factory.
                    if (method.getName().equals("moveCamera")) camera[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                });
        // The factory delegate is installed through zza and wraps its first argument unchanged.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(args[0])));

        maps.onMapReady(new GoogleMap(map));
        // Alimentation Yacine's marker comes first and Epicerie Nour's second. Superette El Amel,
        // with no position, and Café des Amis, outside the tour, get none. The camera moves to a
        // fixed point.
        assertEquals(2, markers.size());
        assertEquals("Alimentation Yacine", markers.get(0).getTitle());
        assertEquals(36.57, markers.get(0).getPosition().latitude, 0.001);
        assertEquals("Epicerie Nour", markers.get(1).getTitle());
        assertEquals(3.04, markers.get(1).getPosition().longitude, 0.001);
        assertEquals(new LatLng(34.724345, 3.2975249), camera[0]);
    }
}
