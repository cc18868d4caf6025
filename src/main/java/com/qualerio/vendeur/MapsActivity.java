/*
 * Shows the clients of the selected tour as map markers. onCreate opens the local database and
 * requests the map asynchronously. onMapReady then reads the tour number from the "app"
 * preferences, loads that tour's clients and plots each one that has a stored position.
 */
package com.qualerio.vendeur;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    DatabaseManager databaseManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
       // Created before getMapAsync, so it is ready by the time onMapReady runs.
       databaseManager = new DatabaseManager(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Adds a marker for every client of the current tour that has a position
     * stored as "latAlng", then moves the camera to a fixed point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        SharedPreferences pref = getSharedPreferences("app", MODE_PRIVATE);
        // Defaults to tour 0 when no "tourne" value has been stored.
        int tourne = pref.getInt("tourne", 0);
        ArrayList<Client> clients = databaseManager.getClientsbyTournee(tourne);
        System.out.println("DAY ------------------->"+tourne);
        System.out.println(clients.toString());
        for (int i = clients.size()-1 ;i >= 0 ;i--){
            System.out.println("------------------->" + clients.get(i).position);
            // Skips clients with no position, whether the position is null or the literal text
            // "null".
            if (clients.get(i).position != null && !clients.get(i).position.equals("null")){
                // Latitude and longitude are separated by an uppercase A, so "36.75A3.05" gives
                // lat 36.75 and lng 3.05; a value without an A has no index 1 and throws here.
                String lat = clients.get(i).position.split("A")[0];
                String lan = clients.get(i).position.split("A")[1];
                float latt = Float.parseFloat(lat);
                float lann = Float.parseFloat(lan);
                mMap.addMarker(new MarkerOptions().position(new LatLng(latt,lann)).title(clients.get(i).name));
            }
        }
        LatLng fixedPoint = new LatLng(34.724345, 3.2975249);
        // newLatLng only recenters the camera; the current zoom level is kept.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(fixedPoint));
    }
}
