/*
 * Robolectric tests for the position service, which shares the static isServiceRunning flag with
 * the home screen that starts it. The first test shows that home starts the service only while
 * that flag is false. The second shows that a running service with location permission saves each
 * fix to the "lat" and "lng" preferences, takes no fixes once destroyed, and is then started
 * again. The third shows that, without the permission, the service still creates its notification
 * channel and counts as running.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PositionTest extends AppTestBase {

    @Test
    public void homeStartsThePositionServiceOnce() throws Exception {
        // Home reads the static flag before starting the service, so clearing it first makes this
        // openHome queue exactly one start.
        PositionService.isServiceRunning = false;
        openHome();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PositionService.class.getName(), started.getComponent().getClassName());

        // With the flag set, the second openHome must queue nothing, so getNextStartedService
        // returns null.
        PositionService.isServiceRunning = true;
        openHome();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceKeepsThePositionAndIsStartedAgainWhenDestroyed() throws Exception {
        // The permission is granted before create, so that the fixes simulated below reach the
        // service and land in the preferences.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // startCommand(0, 1) delivers a start with flags 0 and start id 1, which is what sets the
        // running flag checked next.
        ServiceController<PositionService> service = Robolectric.buildService(PositionService.class).create().startCommand(0, 1);
        assertTrue(PositionService.isServiceRunning);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.19);
        fix.setLongitude(5.41);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("36.19", prefs.getString("lat", ""));
        assertEquals("5.41", prefs.getString("lng", ""));

        // What the system does when the app starts in its own process: create the manifest's
        // start-up provider, which initialises WorkManager.
        app.getApplicationInfo().processName = app.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.qualerio.vendeur.androidx-startup");
        service.destroy();
        // destroy clears the static flag, so home would start the service again.
        assertFalse(PositionService.isServiceRunning);
        // a destroyed service no longer takes fixes
        Location later = new Location(LocationManager.NETWORK_PROVIDER);
        later.setLatitude(35.7);
        later.setLongitude(0.64);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        // Latitude still holds the first fix, "36.19", not "35.7", because the destroyed service
        // ignored the later fix.
        assertEquals("36.19", prefs.getString("lat", ""));
        // A one-element array lets the lambda hand back the intent it polled, since a lambda can
        // only capture effectively final locals.
        Intent[] restarted = new Intent[1];
        // The new start is not queued at once, so waitUntil polls until one appears.
        waitUntil(() -> (restarted[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(PositionService.class.getName(), restarted[0].getComponent().getClassName());
    }

    @Test
    public void serviceWithoutLocationPermissionStillRunsInTheForeground() {
        // No location permission is granted in this test.
        Robolectric.buildService(PositionService.class).create().startCommand(0, 1);
        // The channel with id "NOTIFICATION_CHANNEL" can exist only if the service set up its
        // foreground notification, which it did without the permission.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("NOTIFICATION_CHANNEL"));
        assertTrue(PositionService.isServiceRunning);
    }
}
