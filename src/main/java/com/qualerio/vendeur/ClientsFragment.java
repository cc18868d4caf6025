/*
 * Shows a client list in a ListView, backed by DatabaseManager and a ClientAdapter rebuilt on
 * every reload. Each reload picks the clients of the saved tour, all clients when the 'all' box is
 * checked, or a text search within either set. The device's last known location goes to the
 * adapter only when location permission is granted and the GPS provider is on. Tapping a row opens
 * ClientActivity by client code, a long press can delete a locally created client, and a dialog
 * adds new clients under a "new" code prefix. Click handlers index into the clients field by row
 * position, so it must stay the list the current adapter wraps.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class ClientsFragment extends Fragment {

    DatabaseManager databaseManager;
    ListView list;

    ClientAdapter clientAdapter;

    /**
     * Replaced by each reload; the current ClientAdapter wraps this very list, so row positions
     * index straight into it.
     */
    ArrayList<Client> clients;

    CheckBox all;

    TextInputEditText search;
    ArrayList<Operation> operations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clients, null);

        list = rootView.findViewById(R.id.list_clients);

        // The permission request is asynchronous and this first load does not wait for it, so
        // without an earlier grant the initial list has no distances until a later reload.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},1);                    }

        all = rootView.findViewById(R.id.all);

        clients = new ArrayList<>();

        // Placeholder so clientAdapter is never null; updateClientsList replaces it, possibly
        // later from a location callback, and until then the sort button acts on this empty list.
        clientAdapter = new ClientAdapter(clients,getContext());

        databaseManager = new DatabaseManager(getContext());

        updateClientsList();

        search = rootView.findViewById(R.id.search);


        // Cleared before the watcher is attached, so this does not trigger a search.
        search.setText("");

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                System.out.println(charSequence.toString());
                // Each keystroke re-queries the database with no filters, and the choice between
                // all clients and the tour follows the 'all' checkbox.
                updateClientsSearchList(charSequence.toString(),"","");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        ImageView add_client = rootView.findViewById(R.id.add_client);


        LinearLayout linearLayout = rootView.findViewById(R.id.filtre);


        Spinner vannes = rootView.findViewById(R.id.vanne);


        Spinner wilaya = rootView.findViewById(R.id.wilaya);


        // Spinner entries are the label "Tous les vannes" followed by each value from getVannes,
        // in that order.
        Object[] vanne_items = add2BeginningOfArray(databaseManager.getVannes().toArray(new String[0]),"Tous les vannes");

        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, vanne_items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        vannes.setAdapter(adapter);

        add_client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  Dialog add = new Dialog(getActivity());
                add.setContentView(R.layout.add_client);
                add.show();
                // Dimensions are set after show(), making the dialog full width and as tall as its
                // content.
                add.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button cancel = add.findViewById(R.id.cancel);
                Button save = add.findViewById(R.id.save);

                TextInputEditText name = add.findViewById(R.id.name);
                TextInputEditText phone = add.findViewById(R.id.phone);

                Spinner spinner = add.findViewById(R.id.spinner);

                TextInputEditText wilaya = add.findViewById(R.id.wilaya);
                TextInputEditText communes = add.findViewById(R.id.communes);

                // The chosen label text itself is stored on the new client.
                String[] tarifs = {"Tarif [3]", "Tarif [2]" , "Tarif [1]"};


                TextInputEditText tournee = add.findViewById(R.id.tourne);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app",Context.MODE_PRIVATE);
                // Prefilled from "dtourne", default 1, which is a different key from the "tourne"
                // value used to load the lists.
                tournee.setText(sharedPreferences.getInt("dtourne",1)+"");

                CheckBox use_tva_checkbox = add.findViewById(R.id.use_tva);


                System.out.println(sharedPreferences.getBoolean("tva",false));
                // The TVA box starts from the saved "tva" preference, unchecked when unset.
                use_tva_checkbox.setChecked(sharedPreferences.getBoolean("tva",false));

                ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tarifs);
                adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter_s);


                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        String name_s = name.getText().toString();

                        // Name and tour are required; phone, wilaya and commune may stay empty.
                        if (TextUtils.isEmpty(name_s)) {
                            name.setError(getResources().getString(R.string.code_error));
                            return;
                        }

                        if (TextUtils.isEmpty(tournee.getText().toString())) {
                            tournee.setError(getResources().getString(R.string.code_error));
                            return;
                        }

                        // An apostrophe in the phone or name rejects the form with a toast; the
                        // other fields are not checked for it.
                        if (phone.getText().toString().contains("'") || name.getText().toString().contains("'")){
                            Toast.makeText(getActivity(),"insérer des champs valides",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        CheckBox v_0 =  add.findViewById(R.id.day0);
                        CheckBox v_1 =  add.findViewById(R.id.day1);
                        CheckBox v_2 =  add.findViewById(R.id.day2);
                        CheckBox v_3 =  add.findViewById(R.id.day3);
                        CheckBox v_4 =  add.findViewById(R.id.day4);
                        CheckBox v_5 =  add.findViewById(R.id.day5);
                        CheckBox v_6 =  add.findViewById(R.id.day6);

                        // Holds one character per day checkbox, day0 first, '1' when checked: day0
                        // and day3 checked give "1001000". ClientAdapter reads the character at
                        // the saved tour index from this string.
                        String vanne = "";

                        if(v_0.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }

                        if(v_1.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        if(v_2.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        if(v_3.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        if(v_4.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        if(v_5.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        if(v_6.isChecked()){
                            vanne+="1";
                        }else {
                            vanne+="0";
                        }
                        // Passed to insertClient as 1 or 0 rather than a boolean.
                        int tva = 0;
                        if(use_tva_checkbox.isChecked()){
                            tva = 1;
                            System.out.println("using tva");
                        }

                        Client client = new Client(0,name_s,"",communes.getText().toString(),phone.getText().toString(),wilaya.getText().toString(),0,null, spinner.getSelectedItem().toString());
                        // The tour text must parse as an int, since Integer.parseInt throws
                        // NumberFormatException otherwise.
                        long id = databaseManager.insertClient(client,vanne,true,tva,Integer.parseInt(tournee.getText().toString()));
                        // On -1 the dialog stays open and nothing is reported.
                        if(id != -1){
                            // The row id becomes the code with a "new" prefix, so 42 gives
                            // "new42". That prefix is what allows the long-press delete below, and
                            // the new client opens straight in ClientActivity.
                            databaseManager.updateClientID(""+id,"new"+id);
                            add.dismiss();
                            Intent intent = new Intent(getActivity(),ClientActivity.class);
                            intent.putExtra("client_id","new"+id);
                            startActivity(intent);
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        add.dismiss();
                    }
                });
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only clients whose code contains "new" can be deleted, and only while they have
                // no operations; a long press on any other client does nothing.
                if(clients.get(i).getCode().contains("new")){
                    ArrayList<Operation> operations = databaseManager.getClientOperations(clients.get(i).getCode());
                    if(operations.size()==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.sure));
                        builder.setMessage(getResources().getString(R.string.delete_c))
                                .setCancelable(false)
                                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The row index i captured at press time is used again
                                        // here, both for the database id and for removing the
                                        // entry from clients.
                                        long id = databaseManager.deleteClient(Integer.valueOf(clients.get(i).id));
                                        if(id != -1){
                                            clients.remove(i);
                                            // Setting the same adapter again redraws the list
                                            // without the removed row.
                                            list.setAdapter(clientAdapter);
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.client_deleted), Snackbar.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        //Creating dialog box
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The dialog buttons exist only after show(), so their colour is set here.
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b.setTextColor(Color.parseColor("#3498db"));
                        b2.setTextColor(Color.parseColor("#3498db"));
                    }else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.client_not_deleted), Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
                // Returning true consumes the long press, so the normal click does not also open
                // the client.
                return true;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(),ClientActivity.class);
                // Valid because clients is the list the adapter displays, and the sort button
                // reorders that same list in place.
                intent.putExtra("client_id",clients.get(i).getCode());
                startActivity(intent);
            }
        });


        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing the search notifies the TextWatcher, so an empty-query search runs
                // first and this call then loads the full chosen set.
                if(all.isChecked()){
                    search.setText("");
                    updateClientsListAll();
                }else {
                    search.setText("");
                    updateClientsList();
                }
            }
        });


        Button tri = rootView.findViewById(R.id.tri);

        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClientAdapter's notifyDataSetChanged sorts its list by stored distance before
                // redrawing.
                clientAdapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    /**
     * Loads the clients of the tour saved under "tourne" (0 when unset) and picks one of three
     * adapters. Without permission or with the GPS provider off it uses no location. Otherwise it
     * uses the last known location once the fused provider returns it.
     */
    void updateClientsList(){
        SharedPreferences sharedPreferences  = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        int  tournee = sharedPreferences.getInt("tourne",0);
        clients = databaseManager.getClientsbyTournee(tournee);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            clientAdapter = new ClientAdapter(clients,getContext());
            list.setAdapter(clientAdapter);
        }else {
            if(this.gps()){
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // The callback runs later and reads the clients field at that moment; passing the
                // activity ties the listener to that activity's lifecycle.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last known location can be null, in which case every row shows "Non
                        // disponible".
                        if(location != null){
                            clientAdapter = new ClientAdapter(clients,getContext(),location);
                        }
                        else {
                            clientAdapter = new ClientAdapter(clients,getContext());
                        }
                        list.setAdapter(clientAdapter);
                    }
                });
            }else {
                clientAdapter = new ClientAdapter(clients,getContext());
                list.setAdapter(clientAdapter);
            }
        }
    }

    /**
     * Same three-way choice of adapter as updateClientsList, but over every client regardless of
     * tour.
     */
    void updateClientsListAll(){
        clients = databaseManager.getAllClients();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            clientAdapter = new ClientAdapter(clients,getContext());
            list.setAdapter(clientAdapter);
        }else {
            if(this.gps()){
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null){


                            clientAdapter = new ClientAdapter(clients,getContext(),location);
                            list.setAdapter(clientAdapter);
                        }
                        else {
                            clientAdapter = new ClientAdapter(clients,getContext());
                            list.setAdapter(clientAdapter);
                        }
                    }
                });
            }else {
                clientAdapter = new ClientAdapter(clients,getContext());
                list.setAdapter(clientAdapter);
            }
        }
    }

    /**
     * Runs a text search over all clients or over the saved tour, following the 'all' checkbox.
     * When filterA or filterB is non-empty nothing is reloaded; the one call here passes two empty
     * strings.
     */
    void updateClientsSearchList(String query,String filterA,String filterB){
        SharedPreferences sharedPreferences  = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        int  tournee = sharedPreferences.getInt("tourne",0);

        if(filterA.equals("") && filterB.equals("")){
            if(all.isChecked()){
                clients = databaseManager.getSearchClients(query);
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    clientAdapter = new ClientAdapter(clients,getContext());
                    list.setAdapter(clientAdapter);
                }else {
                    if(this.gps()){
                        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if(location != null){
                                    clientAdapter = new ClientAdapter(clients,getContext(),location);
                                    list.setAdapter(clientAdapter);
                                }
                                else {
                                    clientAdapter = new ClientAdapter(clients,getContext());
                                    list.setAdapter(clientAdapter);
                                }
                            }
                        });
                    }else {
                        clientAdapter = new ClientAdapter(clients,getContext());
                        list.setAdapter(clientAdapter);
                    }
                }
            }else {
                // Uses the tour index read from "tourne" above, 0 when unset.
                clients = databaseManager.getSearchClientsTournee(query,tournee);
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    clientAdapter = new ClientAdapter(clients,getContext());
                    list.setAdapter(clientAdapter);
                }else {
                    if(this.gps()){
                        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if(location != null){
                                    clientAdapter = new ClientAdapter(clients,getContext(),location);
                                    list.setAdapter(clientAdapter);
                                }
                                else {
                                    clientAdapter = new ClientAdapter(clients,getContext());
                                    list.setAdapter(clientAdapter);
                                }
                            }
                        });
                    }else {
                        clientAdapter = new ClientAdapter(clients,getContext());
                        list.setAdapter(clientAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked notifies the listener only when the state changes, so returning with 'all'
        // checked reloads the tour list, while an already unchecked box causes no reload here.
        all.setChecked(false);
    }

    /**
     * Prints a balance with the same truncation as ClientAdapter: 2.5 prints "2.50 " and 3.14159
     * prints "3.14".
     */
    void set(float solde){
        String s = solde+"";
        String sub = s.substring(s.indexOf('.')+1);
        if(sub.length()>2){
            System.out.println(s.substring(0,s.indexOf('.')+3));
        }else if(sub.length()==2){
            System.out.println(s);
        }else {
            System.out.println(s+"0 ");
        }
    }

    /**
     * Returns a new array one longer with element first: {"A","B"} and "X" give {"X","A","B"}, and
     * an empty array gives just {"X"}.
     */
    Object[] add2BeginningOfArray(Object[] elements, Object element) {
        Object[] newArray = new Object[elements.length+1];
        newArray[0] = element;
        System.arraycopy(elements, 0, newArray, 1, elements.length);
        return newArray;
    }

    boolean gps(){
        // Only the GPS provider is checked, so with network location alone the lists are built
        // without a location.
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);


        return enabled;
    }


}
