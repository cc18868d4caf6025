/*
 * Builds one client_item row per client and, when a current Location was given, shows each
 * client's distance from it. getView reloads each client from DatabaseManager by code to read the
 * stored position and tour flags. It writes the distance back into the shared list and colours
 * nearby rows. The overridden notifyDataSetChanged then sorts that same list by those stored
 * distances.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

public class ClientAdapter extends ArrayAdapter<Client> {

    /**
     * Same list object passed to the ArrayAdapter superclass, so writes to distance_v and the
     * in-place sort change what the adapter shows.
     */
    ArrayList<Client> dataSet;
    Context mContext;
    DatabaseManager databaseManager;

    /**
     * Stays null with the two-argument constructor, which makes every row show "Non disponible"
     * instead of a distance.
     */
    Location location = null;

    public ClientAdapter(ArrayList<Client> data, Context context) {
        super(context, R.layout.client_item, data);
        this.dataSet = data;
        this.mContext = context;
    }

    public ClientAdapter(ArrayList<Client> data, Context context , Location location) {
        super(context, R.layout.client_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.location  = location;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Client client = getItem(position);

        // Always inflate a new row view
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call builds a fresh row, so background colours set on
        // earlier rows never carry over.
        View rowView = layoutInflater.inflate(R.layout.client_item, null,true);

        TextView name = rowView.findViewById(R.id.name);
        TextView phone = rowView.findViewById(R.id.phone);
        TextView address = rowView.findViewById(R.id.address);
        TextView code = rowView.findViewById(R.id.code);
        TextView solde = rowView.findViewById(R.id.solde);

        name.setText(client.getName());

        databaseManager = new DatabaseManager(mContext);

        // The row text comes from the list item, but position and vanne are read from this fresh
        // database copy.
        Client client_v = databaseManager.getClient(client.getCode());



        if (location != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
            // -1 is the default when no tour is stored, and any negative value takes the "Tournée
            // fermée" branch.
            int tournee_id = sharedPreferences.getInt("tourne", -1);
            if(tournee_id >= 0){
                // vanne holds one '0' or '1' per tour index, built from seven day checkboxes in
                // ClientsFragment; '1' means the client belongs to the open tour.
                if(client_v.vanne.charAt(tournee_id) == '1'){

                    if(client_v.position != null  && !client_v.position.equals("null")  && !client_v.position.equals("")){


                        // position stores latitude and longitude joined by 'A', so "36.7A3.05"
                        // splits into 36.7 and 3.05.
                        float distance = distFrom(Float.parseFloat(client_v.position.split("A")[0]),Float.parseFloat(client_v.position.split("A")[1]),(float) location.getLatitude(),(float) location.getLongitude());
                        System.out.println("calculated : "+distance);

                        dataSet.get(position).distance_v = distance;

                        // Above 800 m the value is shown in kilometres: 1234.5 m prints "1.23 km",
                        // while 500 m prints "500.00 m".
                        if(distance > 800){
                            code.setText(String.format("%.2f",distance/1000)+" km");
                        }else {
                            code.setText(String.format("%.2f",distance)+" m");
                        }
                        // Order matters: under 100 m sets blue, then under 15 m overwrites it with
                        // green, so 10 m ends green and 50 m blue.
                        if(distance < 100){
                            rowView.setBackgroundColor(Color.parseColor("#1E90FF"));
                        }
                        if(distance < 15){
                            rowView.setBackgroundColor(Color.parseColor("#00b300"));
                        }

                    }else {
                        code.setText("La position est non initialiser");
                    }
                }else {
                    // The large sentinel distance puts clients outside the tour after any closer
                    // client when the list is sorted.
                    dataSet.get(position).distance_v = 1000000;
                    code.setText("Ce client est n'est pas dans votre tournée");
                }
                System.out.println("Distance : " + dataSet.get(position).distance_v);
            }else {
                code.setText("Tournée fermée");
            }
        }else {
            code.setText("Non disponible");
        }


        SharedPreferences sharedPreferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Fractional balances go through their string form; whole ones print as an int plus ".00",
        // so 7.0 gives "7.00 DA" when no currency is saved.
        if(client.getSolde()%1 != 0){
            String s = client.getSolde()+"";
            String sub = s.substring(s.indexOf('.')+1);
            // Extra decimals are cut, not rounded: "3.14159" keeps "3.14", and "12.5" gets a
            // trailing 0 to become "12.50".
            if(sub.length()>2){
                solde.setText(s.substring(0,s.indexOf('.')+3)+" "+sharedPreferences.getString("currency","DA"));
            }else if(sub.length()==2){
                solde.setText(s+" "+sharedPreferences.getString("currency","DA"));
            }else {
                solde.setText(s+"0 "+sharedPreferences.getString("currency","DA"));
            }
        }
        else {
            solde.setText((int) client.getSolde()+".00"+" "+sharedPreferences.getString("currency","DA"));
        }



        if(client.getPhone() != null && !client.getPhone().equals("")){
            phone.setText(client.getPhone());
        }
        if(client.getAddress() != null && !client.getAddress().equals("")){
            address.setText(client.getAddress());
        }
        return rowView;
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371 km; two points 0.01
     * degrees of latitude apart come out near 1112 m.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float) (earthRadius * c);

        return dist;
    }

    @Override
    public void notifyDataSetChanged() {
        System.out.println(dataSet);
        // Sorts ascending by distance_v in place before the refresh; equal distances compare as 0.
        Collections.sort(dataSet, (client, t1) -> {
            if(client.distance_v - t1.distance_v > 0){
                return 1;
            }
            if(client.distance_v - t1.distance_v < 0){
                return -1;
            }
            return 0;
        });
        System.out.println(dataSet);
        super.notifyDataSetChanged();
    }
}
