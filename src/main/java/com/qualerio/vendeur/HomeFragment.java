/*
 * Builds the home dashboard. On creation it checks whether any location provider is on and, if
 * none is, offers a dialog that opens the system location settings. It then opens the database,
 * shows the stored user name, wires two tiles that start the archive and map screens, and fills
 * the two progress counters through update(). update() depends on databaseManager and the four
 * progress views being set first, which onCreateView does before calling it. All stored values
 * come from the private "app" preferences.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Set in onCreateView and read by update(); calling update() before the view exists would hit
     * null fields.
     */
    DatabaseManager databaseManager;
    ProgressBar ts;
    ProgressBar tv;
    TextView texts, textv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ts=view.findViewById(R.id.tauxs);
        tv=view.findViewById(R.id.tauxv);
        texts=view.findViewById(R.id.texts);
        textv=view.findViewById(R.id.textv);
        LocationManager locationManager =  (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Stays false if the provider check throws, so a missing provider counts as disabled.
        boolean gpsE = false;


        // getting GPS status
        try {
            gpsE = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            // no gps provider is installed
        }

        boolean networkE = false;

        try {
            // getting network status
            networkE = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // no network provider is installed
        }

        // Prompts only when both providers are off; one enabled provider is enough to skip the
        // dialog.
        if (!gpsE && !networkE) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Le service de localisation est désactivé")
                    .setPositiveButton("Activer",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Launching settings panel for user to turn on location service
                                    Intent callGPSSettingIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(callGPSSettingIntent);
                                }
                            })
                    .setNegativeButton("Annuler",null)

                    .show();
        }
        databaseManager=new DatabaseManager(getActivity());

        LinearLayout archive_bt=view.findViewById(R.id.archive);
        TextView username=view.findViewById(R.id.username);
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Shows an empty name when no "name" key was saved.
        username.setText("Utilisateur : "+settings.getString("name",""));
        archive_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Archive.class);
                startActivity(intent);
            }
        });
        LinearLayout gps_bt=view.findViewById(R.id.map);
        update();
        gps_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),MapsActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
    void update(){
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Clients are looked up by the tour id saved under "tourne", or 0 when none is stored; the
        // list size is the denominator of both counters.
        ArrayList<Client> clients=databaseManager.getAllClientsbyTournee(settings.getInt("tourne",0));
        // Example: numberv 3 with 8 clients gives "3 / 8".
        textv.setText(settings.getInt("numberv",0)+" / "+clients.size());
        texts.setText(settings.getInt("numbers",0)+" / "+clients.size());
        // With no clients the bars keep whatever max and progress they had, while the text still
        // reads "0 / 0".
        if(clients.size()>0){
            ts.setMax(clients.size());
            tv.setMax(clients.size());
            ts.setProgress(settings.getInt("numbers",0));
            tv.setProgress(settings.getInt("numberv",0));
        }
    }

}
