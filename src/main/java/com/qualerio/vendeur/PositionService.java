/*
 * Foreground service that keeps the device's latest location in the "app" preferences as "lat" and
 * "lng" strings. onCreate checks which providers are on and, when a location permission is held,
 * registers one listener on both network and GPS; it then creates the notification channel and
 * sets the static running flag. onStartCommand promotes the service to the foreground with a
 * notification. When destroyed, it drops the listener and broadcasts to Reciever, which enqueues
 * one-time work.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

public class PositionService extends Service {

    private final String TAG = "MyService";
    private final String CHANNEL_ID = "NOTIFICATION_CHANNEL";
    /**
     * Static, so other components can read it without binding; it is false from construction until
     * onCreate finishes, and false again in onDestroy.
     */
    public static boolean isServiceRunning;
    /**
     * Stays null when neither provider was enabled at creation, which onDestroy checks before
     * unregistering.
     */
    private LocationListener locationListener;

    public PositionService() {
        Log.d(TAG, "constructor called");

        isServiceRunning = false;
    }
    @Override
    public void onCreate() {
        final LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A failing provider query is swallowed and leaves its flag false, so that provider counts
        // as disabled.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // With both providers off, no listener is registered at all, and the check is not repeated
        // if a provider is enabled later.
        if(gps_enabled || network_enabled){
            // stores the last known position in the shared preferences
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    System.out.println(" -------------------- POSITION CHANGED  ---------------------");
                    // Permission is rechecked on each fix; when neither location permission is
                    // held any more, the fix is dropped.
                    if (ActivityCompat.checkSelfPermission(PositionService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PositionService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    SharedPreferences pref = getSharedPreferences("app", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Coordinates are stored as decimal strings rather than floats, so readers
                    // must parse them.
                    editor.putString("lat", location.getLatitude() + "");
                    editor.putString("lng", location.getLongitude() + "");
                    editor.apply();

                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A minimum time of 0 and a minimum distance of 0 ask for every fix. Both
                // providers share the listener, so whichever reports last overwrites the stored
                // position.
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER , 0, 0, locationListener);
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER , 0, 0, locationListener);
            }

        }

        super.onCreate();
        Log.d(TAG, "onCreate called");
        // From API level O the channel must exist before onStartCommand posts the foreground
        // notification; onCreate always runs before onStartCommand, so it does.
        createNotificationChannel();

        // when service created, update value to true
        isServiceRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand called");



        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("Service is Running")
                        .setContentText("Listening for Screen Off/On events")
                        .setContentIntent(pendingIntent)
                        .setColor(getResources().getColor(R.color.red))
                        .build();

        // Id 1 identifies the ongoing notification, so a repeated start command replaces it rather
        // than adding another.
        startForeground(1, notification);

        // START_STICKY asks the system to recreate the service after killing it for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy called");
        // when service destroyed, update value to false
        isServiceRunning = false;
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        stopForeground(true);
        // Sends an explicit broadcast to Reciever, which schedules a WorkerP job as the service
        // goes away.
        Intent intent = new Intent(this, Reciever.class);
        this. sendBroadcast(intent);
        super.onDestroy();

    }

}
