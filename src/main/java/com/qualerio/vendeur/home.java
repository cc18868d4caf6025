/*
 * Runs the seller's main screen: a bottom navigation bar swaps fragments in one container, and a
 * background task synchronises the local database with a server. onCreate starts the position
 * service, registers a one-shot location listener whose fix fills lat and lng, and sets up the
 * tabs. onResume and the home tab start Syncronization whenever GPS or network location is enabled
 * and the shared still flag shows no sync running. The task reads the day's settings, uploads new
 * clients and unvalidated operations, refreshes packs, articles and client data from the server,
 * and last sends the latest position. A 401 reply to the day, client, operation, article or
 * client-list calls signs the seller out and returns to MainActivity.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the state shared between the UI thread and the inner sync task: the database helper, the
 * sync banner, the still flag and the last known coordinates.
 */
public class home extends AppCompatActivity {

    /**
     * Created in onCreate and also used from doInBackground on the background thread, so it must
     * exist before any sync starts; onResume runs after onCreate, which keeps that order.
     */
    DatabaseManager databaseManager;
    /**
     * Banner made visible in onPreExecute and hidden in onPostExecute, so it shows while a sync
     * runs.
     */
    LinearLayout sync_layout;
    /**
     * Guard against overlapping syncs: it is read by sync() and onResume and written by the task's
     * onPreExecute and onPostExecute, all on the UI thread.
     */
    boolean still =false;
    /**
     * Kept as a field so onDestroy can unregister it; it stays null when neither provider is
     * enabled at creation.
     */
    LocationListener mLocationListener;
    /**
     * Sets up the screen, the position service, the one-shot location listener and the tab
     * listener; no sync is started here, the first one comes from onResume, which follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Looked up before any sync can run, since onPreExecute makes it visible.
        sync_layout = findViewById(R.id.sync);

        // Colours the status bar before the first fragment is shown.
        changeColor();
        //display home page (first)
        databaseManager = new DatabaseManager(this);
        // The seller's day begins here: the position service is started unless it already runs.
        if (!PositionService.isServiceRunning) {
            startService(new Intent(this, PositionService.class));
        }

        // The home fragment is shown at launch without calling sync(); the home tab's sync only
        // runs when the tab is tapped.
        loadFragment(new HomeFragment());
        //setting the bottom navigatio to the content view

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Provider state is checked once here; if both GPS and network are off at creation, no
        // listener is registered and lat and lng stay empty for the life of this activity.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // exceptions will be thrown if provider is not permitted.
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        // A failed check leaves the flag false, so that provider counts as off.
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if ((gpsEnabled || networkEnabled)) {
            // One-shot listener: the first fix from either provider is stored and the listener
            // then removes itself.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    // Coordinates are kept as strings because they go straight into the string map
                    // of the final setPostion call; concatenating with "" gives the
                    // Double.toString form.
                    lat = location.getLatitude()+"";
                    lng = location.getLongitude()+"";
                    // removeUpdates drops this listener for every provider it was registered with,
                    // so both the GPS and the network registrations end with the first fix.
                    manager.removeUpdates(this);
                    System.out.println(lat);
                    System.out.println(lng);
                }
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onProviderDisabled(String provider) {
                }
            };
            // Updates are requested only if fine or coarse permission is already granted; no
            // permission is requested here, so without either the coordinates stay empty.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A minimum time and distance of 0 ask for fixes as soon as the provider has them;
                // both providers feed the same listener and whichever answers first sets lat and
                // lng.
                manager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,mLocationListener);

                manager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,mLocationListener);
            }

        }
        //adding an OnNavigationItemSelectedLister to the bottom navigation bar
        //so that we can perform event when a tabpage is selected
        bottomNavigationView
                .setOnNavigationItemSelectedListener(
                        new BottomNavigationView
                                .OnNavigationItemSelectedListener() {
                            //override the onNavigationIemSelected() method
                            //this will get fired when an item on the navigation view
                            //is selected.
                            @Override
                            public boolean
                            onNavigationItemSelected(
                                    @NonNull MenuItem item)
                            {
                                // Stays null for an item id not handled below, in which case
                                // loadFragment returns false and the tab is not shown as selected.
                                Fragment fragment = null;
                                //replacing the fragment with a different
                                //fragment based on which item from nav bar
                                //is selected.
                                if (item.getItemId() == R.id.clients) {
                                    fragment = new ClientsFragment();

                                }
                                else if (item.getItemId()
                                        == R.id.articles) {
                                    fragment = new ArticlesFragment();
                                }
                                else if (item.getItemId()
                                        == R.id.setting) {
                                    fragment = new SettingsFragment();
                                }
                                else if (item.getItemId()
                                        == R.id.journal) {
                                    fragment = new JournalFragment();
                                }
                                else if (item.getItemId()
                                        == R.id.home) {
                                    // The home tab starts a sync, unless one still runs, before its
                                    // fragment is shown.
                                    sync();
                                    // A new fragment instance is created on each tap, so the home
                                    // tab reloads even when it is already shown.
                                    fragment = new HomeFragment();
                                }

                                //return a load-fragment method to load the fragement
                                return loadFragment(fragment);
                            }
                        });

        ArrayList<Client> clients =databaseManager.getAllClientsbyTournee(6);
        System.out.println(clients.toString());


    }

    /**
     * Clearing the translucent flag and asking the window to draw system bar backgrounds are both
     * needed for setStatusBarColor to take effect.
     */
    void changeColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.red));
    }
    //method to load the input fragment on the view
    private boolean loadFragment(Fragment fragment)
    {
        // replace removes whatever fragment is in the pager container, so one tab's fragment is
        // shown at a time; no back stack entry is added, so Back does not return to the previous
        // tab. The boolean result is what the navigation listener returns.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pager, fragment)
                    .commit();

            return true;
        }
        return false;
    }

    //syncronization

    String lng = "",lat ="";



    /**
     * Inner AsyncTask, so it uses the activity's databaseManager, sync_layout, lat and lng and
     * writes still; lat and lng start as empty strings from their field initialisers and change
     * only when the location listener fires. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which runs on a background thread.
     */
    class Syncronization extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {

            // still is set on the UI thread before the background work starts, and cleared in
            // onPostExecute. While it is true, neither onResume nor the home tab starts another
            // sync.
            still = true;
            // Shown before the background work starts, as onPreExecute runs synchronously inside
            // execute.
            sync_layout.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // The "sync" preference mirrors still in shared preferences, so the running state can
            // be read without a reference to this task; apply writes it asynchronously.
            SharedPreferences sharedPref = getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("sync",true);
            editor.apply();
        }

        /**
         * onPostExecute also runs after the early returns taken on a 401, so the banner and both
         * flags are reset on that path too.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            still = false;
            sync_layout.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
            SharedPreferences sharedPref = getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("sync",false);
            editor.apply();

        }

        /**
         * Runs the steps in a fixed order: settings, uploads, packs, articles, clients, position.
         * Uploads come before the client download, so the balances computed there only count
         * operations that are still unvalidated after this run's sends.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Connect, write and read may each take up to 180 seconds, because the calls below
            // mostly use execute and block this background thread until they finish.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();
            // The base URL is read from sync_url at each sync, so a changed setting takes effect
            // on the next run; a default is used when none is stored.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getSharedPreferences("app", Context.MODE_PRIVATE).getString("sync_url", "https://sync-server.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

            // This one map is reused for the getDay, getPacks, getArticles, getClients and
            // setPostion calls; later steps overwrite token and add keys, so each of those later
            // calls also carries the keys put here.
            HashMap<String, String> hashMap = new HashMap<>();
            SharedPreferences sharedPref = getSharedPreferences("app", Context.MODE_PRIVATE);
            hashMap.put("entreprise", sharedPref.getString("entreprise", ""));
            hashMap.put("_id", sharedPref.getString("_id", ""));
            hashMap.put("token", sharedPref.getString("token", ""));
            // Snapshot of the local clients taken before any upload; the loop below works on this
            // list even after codes change in the database.
            ArrayList<Client> clients = databaseManager.getAllClients();



            // getDay comes first, so the "date" it stores is already in preferences when the
            // client step builds that day's flag keys.
            Call<ResponseNode> call = retrofitInterface.getDay(hashMap);
            System.out.println("getDay");

            try {
                Response<ResponseNode> result = call.execute();
                // Only a 200 reply stores settings; another code apart from 401, or a network
                // error caught below, leaves the previous values and lets the sync go on.
                if (result.code() == 200) {
                    System.out.println(result.body().toString());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("tourne", result.body().index);
                    editor.putInt("dtourne", result.body().dtourne);
                    System.out.println(result.body());
                    editor.putBoolean("tva", result.body().isTva());

                    System.out.println("result.getCurrency()");
                    System.out.println(result.body().getCurrency());
                    editor.putString("currency", result.body().getCurrency());
                    System.out.println("result.getCurrency()");

                    editor.putInt("current_mode", result.body().current_mode);
                    editor.putBoolean("switch", result.body().isCan_switch());
                    System.out.println("response.body().isTva()");
                    System.out.println(result.body().isTva());
                    System.out.println("response.body().isTva()");

                    editor.putBoolean("view_tarif1", result.body().isView_tarif1());
                    editor.putBoolean("view_tarif2", result.body().isView_tarif2());
                    editor.putBoolean("view_tarif3", result.body().isView_tarif3());
                    System.out.println("------------------------------------------>  " + result.body().index);

                    // date is stored before the client step, which appends it to each client code
                    // to build that day's flag keys.
                    editor.putString("date",result.body().date);
                    editor.putInt("numbers",result.body().ts);
                    editor.putInt("numberv",result.body().tv);
                    editor.putString("ent_phone",result.body().phone);
                    editor.putString("ent_add",result.body().address);
                    editor.putString("ent_name",result.body().ent_name);
                    editor.putString("ent_type",result.body().ent_type);
                    editor.apply();
                }
                else if (result.code() == 401) {
                    System.out.println("error in 2");

                    // Toasts must be shown on the UI thread, so this one is posted from the
                    // background thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                        }
                    });
                    // A 401 signs the seller out: "signed" is cleared, MainActivity is opened,
                    // this activity finishes and the sync ends there, with no further call. The
                    // same handling follows each call below.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("signed", false);
                    editor.apply();
                    startActivity(new Intent(home.this, MainActivity.class));
                    finish();
                    return null;


                }
            } catch (IOException e) {
                // A network failure is only printed; the upload steps below still run.
                e.printStackTrace();
            }

            // Clients are walked from the last to the first; one whose code contains "new" is
            // created on the server first, any other only gets its position and operations sent.
            for (int i = clients.size() - 1; i >= 0; i--) {
                if (clients.get(i).getCode().contains("new")) {

                    // The full record is read again by code; the snapshot entry is only used for
                    // its code.
                    Client client = databaseManager.getClient(clients.get(i).getCode());
                    // The client is tagged with the company and seller ids from preferences before
                    // it is sent to addClient.
                    client.entreprise = sharedPref.getString("entreprise", "");
                    client.vendeur = sharedPref.getString("_id", "");
                    Call<ResponseNode> clientC = retrofitInterface.addClient(client);
                    try {
                        Response<ResponseNode> clientS = clientC.execute();
                        if (clientS.code() == 200) {


                            // The id returned by the server becomes the client's code locally.
                            String id = clientS.body().id;
                            // The unvalidated operations are fetched with the old local code
                            // before updateClientCode replaces it, and are then sent with the
                            // server id.
                            ArrayList<Operation> clientOP = databaseManager.getClientOperationsNotValidated(clients.get(i).getCode());
                            databaseManager.updateClientCode(clients.get(i).getCode(), id);

                            for (int j = clientOP.size() - 1; j >= 0; j--) {
                                // Type 0 is sent as a versement; every other type is sent as a bon
                                // with its articles.
                                if (clientOP.get(j).type == 0) {


                                    Versement versement = new Versement(sharedPref.getString("_id", ""),
                                            id,
                                            clientOP.get(j).total,
                                            clientOP.get(j).date,
                                            sharedPref.getString("entreprise", ""));
                                    // The position saved for this operation under "versement_"
                                    // plus its id is attached; when none is stored, the fixed
                                    // default string is sent instead.
                                    versement.position = sharedPref.getString("versement_" + clientOP.get(j).id, "no_position" + "no_position");
                                    System.out.println("/////////////////////////////////////////////");
                                    System.out.println(clientOP.get(j).toString());
                                    System.out.println("/////////////////////////////////////////////");
                                    System.out.println(sharedPref.getString("versement_" + clientOP.get(j).id, "no_position" + "no_position"));

                                    Call<ResponseNode> sendVersement = retrofitInterface.sendVersement(versement);
                                    // This execute sits inside the client's try block, so an
                                    // IOException on one operation skips the rest of this client's
                                    // operations and lands in the outer catch.
                                    Response<ResponseNode> versReesponse = sendVersement.execute();
                                    // Only a 200 marks the operation valid; a code other than 200
                                    // or 401 leaves it unmarked.
                                    if (versReesponse.code() == 200) {
                                        System.out.println("--------------------------------------------------- ");
                                        System.out.println("versement sent successfully code : 200" + " client new " + " ");
                                        databaseManager.setValideVersement(clientOP.get(j).id);
                                    } else if (versReesponse.code() == 401) {
                                        System.out.println("error in 3");


                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("signed", false);
                                        editor.apply();
                                        startActivity(new Intent(home.this, MainActivity.class));
                                        finish();
                                        return null;

                                    }

                                } else {
                                    // The bon's articles are read by the operation id.
                                    ArrayList<Article> artl = databaseManager.getBonArticles(clientOP.get(j).getId());

                                    // Built from the operation's remise_v, remise, date and total
                                    // plus the seller and company ids, with the server id as its
                                    // client.
                                    BonLivraison bon = new BonLivraison(artl,
                                            sharedPref.getString("_id", ""),
                                            id,
                                            clientOP.get(j).remise_v,
                                            clientOP.get(j).remise,
                                            clientOP.get(j).date,
                                            sharedPref.getString("entreprise", ""),
                                            clientOP.get(j).total);
                                    // The bon's position comes from the "bon_" key of this
                                    // operation, with the same default as for versements.
                                    bon.position = sharedPref.getString("bon_" + clientOP.get(j).id, "no_position" + "no_position");
                                    Call<ResponseNode> sendBon = retrofitInterface.sendBon(bon);
                                    Response<ResponseNode> bonResponse = sendBon.execute();
                                    if (bonResponse.code() == 200) {
                                        databaseManager.setValideBon(clientOP.get(j).id);
                                    } else if (bonResponse.code() == 401) {
                                        System.out.println("error in 4");
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("signed", false);
                                        editor.apply();
                                        startActivity(new Intent(home.this, MainActivity.class));
                                        finish();
                                        return null;

                                    }
                                }


                            }



                        }
                        else if (clientS.code() == 401) {
                            System.out.println("error in 5");

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                }
                            });
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("signed", false);
                            editor.apply();
                            startActivity(new Intent(home.this, MainActivity.class));
                            finish();
                            return null;

                        }




                    } catch (IOException e) {
                        // An IOException from addClient leaves the local code unchanged, so the
                        // client is treated as new again on the next sync; one from an operation
                        // send comes after the code was already replaced.
                        e.printStackTrace();
                    }
                } else {
                    // get client using code;
                    Client client = databaseManager.getClient(clients.get(i).getCode());


                    // send client position
                    if (client.position != null && !(client.position.equals("null"))) {
                        // Sent with enqueue rather than execute, so it does not block this loop
                        // and its reply or failure is ignored; it is skipped when the position is
                        // null or the text "null".
                        Call<ResponseNode> clientPos = retrofitInterface.updatePosition(client);
                        clientPos.enqueue(new Callback<ResponseNode>() {
                            @Override
                            public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {

                            }

                            @Override
                            public void onFailure(Call<ResponseNode> call, Throwable t) {

                            }
                        });
                    }
                    // get operations of client code
                    ArrayList<Operation> clientOP = databaseManager.getClientOperationsNotValidated(clients.get(i).getCode());
                    databaseManager.updateClientCode(clients.get(i).getCode(), clients.get(i).getCode());

                    // send operations

                    for (int j = clientOP.size() - 1; j >= 0; j--) {
                        // Same split by type as for new clients, but the client's existing code is
                        // sent and each send has its own try block, so one failed request does not
                        // stop the next operation.
                        if (clientOP.get(j).type == 0) {

                            Versement versement = new Versement(sharedPref.getString("_id", ""),
                                    clients.get(i).getCode(),
                                    clientOP.get(j).total,
                                    clientOP.get(j).date,
                                    sharedPref.getString("entreprise", ""));
                            // Same position lookup and default as for a new client's versement.
                            versement.position = sharedPref.getString("versement_" + clientOP.get(j).id, "no_position" + "no_position");
                            System.out.println("/////////////////////////////////////////////");
                            System.out.println(clientOP.get(j).toString());
                            System.out.println("/////////////////////////////////////////////");
                            System.out.println(sharedPref.getString("versement_" + clientOP.get(j).id, "no_position" + "no_position"));
                            Call<ResponseNode> sendVersement = retrofitInterface.sendVersement(versement);
                            try {
                                Response<ResponseNode> versReesponse = sendVersement.execute();
                                // Only a 200 marks the versement valid; a code other than 200, 401
                                // or 455 leaves it as it is.
                                if (versReesponse.code() == 200) {
                                    databaseManager.setValideVersement(clientOP.get(j).id);
                                } else if (versReesponse.code() == 401) {
                                    System.out.println("error in 6");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("signed", false);
                                    editor.apply();
                                    startActivity(new Intent(home.this, MainActivity.class));
                                    finish();
                                    return null;
                                }
                                else if (versReesponse.code() == 455) {

                                    // A 455 reply deletes the client by its id and all its local
                                    // operations by its code; setting j to -1 then ends the
                                    // operation loop, because the next j-- gives -2, so nothing
                                    // more is sent for a client that is gone.
                                    databaseManager.deleteClient(clients.get(i).id);
                                    databaseManager.deleteClientOperations(clients.get(i).getCode());

                                    j = -1;


                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ArrayList<Article> artl = databaseManager.getBonArticles(clientOP.get(j).getId());

                            BonLivraison bon = new BonLivraison(artl,
                                    sharedPref.getString("_id", ""),
                                    clients.get(i).getCode(),
                                    clientOP.get(j).remise_v,
                                    clientOP.get(j).remise,
                                    clientOP.get(j).date,
                                    sharedPref.getString("entreprise", ""),
                                    clientOP.get(j).total);
                            // Same position lookup and default as for a new client's bon.
                            bon.position = sharedPref.getString("bon_" + clientOP.get(j).id, "no_position" + "no_position");
                            Call<ResponseNode> sendBon = retrofitInterface.sendBon(bon);
                            try {
                                Response<ResponseNode> bonResponse = sendBon.execute();
                                // Only a 200 marks the bon valid; a code other than 200, 401 or
                                // 455 leaves it as it is.
                                if (bonResponse.code() == 200) {
                                    databaseManager.setValideBon(clientOP.get(j).id);
                                } else if (bonResponse.code() == 401) {
                                    System.out.println("error in 7");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("signed", false);
                                    editor.apply();
                                    startActivity(new Intent(home.this, MainActivity.class));
                                    finish();
                                    return null;
                                }
                                else if (bonResponse.code() == 455) {

                                    // A 455 on a bon removes the client and its operations and
                                    // stops the loop, as for a versement.
                                    databaseManager.deleteClient(clients.get(i).id);
                                    databaseManager.deleteClientOperations(clients.get(i).getCode());

                                    j = -1;

                                }


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }


            }
            // get packs

                hashMap.put("entreprise", sharedPref.getString("entreprise", ""));
                // The token is read from preferences again before each of the following calls, so
                // each sends the value currently stored.
                hashMap.put("token", sharedPref.getString("token", ""));

                // Packs are replaced only on a 200: both local pack tables are cleared, then
                // refilled; any other code or a network error keeps the old packs. This step has
                // no 401 branch.
                Call<List<Remise>> callRemise = retrofitInterface.getPacks(hashMap);
                try {
                    Response<List<Remise>> resultPacks = callRemise.execute();
                    if (resultPacks.code() == 200) {
                        databaseManager.deleteAllRemises();
                        databaseManager.deleteAllRemisesArticles();
                        List<Remise> packsList = resultPacks.body();
                        // hashM is reused for every pack; "pack" is overwritten each time, so each
                        // request asks for the current pack's articles.
                        HashMap<String, String> hashM = new HashMap<>();
                        if (packsList != null) {
                            for (int i = packsList.size() - 1; i >= 0; i--) {

                                // The local row id returned by insertRemise links each pack
                                // article to its pack; it is narrowed to int for
                                // insertRemiseArticle.
                                long insertedId = databaseManager.insertRemise(packsList.get(i));
                                hashM.put("token", sharedPref.getString("token", ""));
                                hashM.put("pack", packsList.get(i)._id);
                                Call<List<RemiseArticle>> callPArt = retrofitInterface.getArticlePacks(hashM);
                                // Each pack costs one more blocking request; an IOException here
                                // ends the whole pack step, leaving the packs already inserted and
                                // this pack without its articles.
                                Response<List<RemiseArticle>> resultPArt = callPArt.execute();
                                // A non-200 reply for one pack leaves only that pack without
                                // articles; the loop goes on.
                                if (resultPArt.code() == 200) {
                                    List<RemiseArticle> articlesList = resultPArt.body();

                                    if (articlesList != null) {
                                        for (int j = articlesList.size() - 1; j >= 0; j--) {


                                            databaseManager.insertRemiseArticle((int) insertedId,  articlesList.get(j).code, articlesList.get(j).min, articlesList.get(j).max);
                                        }
                                    }

                                }

                            }


                        }
                        System.out.println("packs end");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                hashMap.put("token", sharedPref.getString("token", ""));
                Call<List<Article>> callA = retrofitInterface.getArticles(hashMap);
                try {
                    Response<List<Article>> resultA = callA.execute();

                    if (resultA.code() == 200) {

                        List<Article> articlesList = resultA.body();
                        // On a 200 the article table is cleared before the body is checked, so a
                        // null body leaves no local articles.
                        databaseManager.deleteAllArticles();
                        if (articlesList != null) {
                            for (int i = articlesList.size() - 1; i >= 0; i--) {
                                // Each article's suspended state is kept in preferences under
                                // "suspondu" plus its code.
                                if (articlesList.get(i).suspondu) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("suspondu" + articlesList.get(i).getCode(), true);
                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("suspondu" + articlesList.get(i).getCode(), false);
                                    editor.apply();
                                }


                                // A fresh Article is built from the server fields with 0 as its
                                // second argument, and tarif and tva are set on it before
                                // insertion.
                                Article article = new Article(articlesList.get(i).price, 0, articlesList.get(i).code, articlesList.get(i).designation, articlesList.get(i).nuc, articlesList.get(i).stock, articlesList.get(i).reference, articlesList.get(i).codeBares, articlesList.get(i).price2, articlesList.get(i).price3);
                                article.tarif = articlesList.get(i).tarif;
                                article.tva = articlesList.get(i).tva;
                                databaseManager.insertArticle(article);



                            }
                            System.out.println("articles end");
                        }
                    }
                    else if (resultA.code() == 401) {
                        System.out.println("error in 8");

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                            }
                        });
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("signed", false);
                        editor.apply();
                        startActivity(new Intent(home.this, MainActivity.class));
                        finish();
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                hashMap.put("token", sharedPref.getString("token", ""));
                // Client data is merged: clients not yet stored are inserted and known ones
                // updated; local clients absent from the reply are left as they are.
                Call<List<Client>> callC = retrofitInterface.getClients(hashMap);
                try {
                    Response<List<Client>> resultC = callC.execute();

                    if (resultC.code() == 200) {
                        System.out.println("Clients 200");
                        List<Client> clientsList = resultC.body();
                        if (clientsList != null) {
                            for (int i = clientsList.size() - 1; i >= 0; i--) {


                                // Looked up before any write, so ct tells whether the client is
                                // already stored locally.
                                Client ct = databaseManager.getClient(clientsList.get(i).code);
                                if (clientsList.get(i).visit) {

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Per-day flags: the key is the client code followed by the
                                    // stored date, so code C7 with date D gives "C7D", and the
                                    // operation flag below adds "OP" for "C7DOP"; when no date was
                                    // ever stored, the default pattern string takes its place.
                                    editor.putBoolean(clientsList.get(i).getCode() + sharedPref.getString("date", "DD-MM-YYYY"), true);
                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean(clientsList.get(i).getCode() + sharedPref.getString("date", "DD-MM-YYYY"), false);
                                    editor.apply();
                                }
                                if (clientsList.get(i).suspondu) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("suspondu" + clientsList.get(i).getCode(), true);
                                    editor.apply();

                                } else {

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("suspondu" + clientsList.get(i).getCode(), false);
                                    editor.apply();
                                }
                                if (clientsList.get(i).op_effectue) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean(clientsList.get(i).getCode() + sharedPref.getString("date", "DD-MM-YYYY") + "OP", true);
                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean(clientsList.get(i).getCode() + sharedPref.getString("date", "DD-MM-YYYY") + "OP", false);
                                    editor.apply();
                                }
                                if (ct == null) {


                                    // A client not yet stored gets the server balance unchanged,
                                    // with no local operations subtracted or added.
                                    databaseManager.insertClient(new Client(0, clientsList.get(i).name, clientsList.get(i).code, clientsList.get(i).address, clientsList.get(i).phone, clientsList.get(i).ville, clientsList.get(i).solde, clientsList.get(i).position, clientsList.get(i).type_client), clientsList.get(i).vanne, false, clientsList.get(i).use_tva, 1);
                                }
                                else {
                                    // For a known client the server balance is adjusted by the
                                    // local operations still not validated: pending versements are
                                    // subtracted and pending bons added.
                                    ArrayList<Operation> operations = databaseManager.getClientOperationsNotValidated(clientsList.get(i).code);
                                    float solde = clientsList.get(i).solde;
                                    float versement = 0;
                                    float bon = 0;
                                    for (int j = operations.size() - 1; j >= 0; j--) {


                                        if (operations.get(j).type == 0) {
                                            versement = versement + operations.get(j).total;

                                        } else {

                                            bon = bon + operations.get(j).total;

                                        }

                                    }
                                    // For example, server solde 100, one pending versement of 30
                                    // and one pending bon of 50 give 100 - 30 + 50 = 120 as the
                                    // stored balance.
                                    databaseManager.updateClientSolde(clientsList.get(i).code, (solde - versement + bon));
                                    // Tariff, vanne, phone, address and TVA use are overwritten
                                    // from the server; name, city and position are not updated
                                    // here.
                                    databaseManager.updateTarif(ct.getCode(),clientsList.get(i).type_client);
                                    databaseManager.updateVanne(ct.getCode(),clientsList.get(i).vanne);
                                    databaseManager.updatePhone(ct.getCode(),clientsList.get(i).phone);
                                    databaseManager.updateAddress(ct.getCode(),clientsList.get(i).address);
                                    databaseManager.updateTVA(ct.getCode(),clientsList.get(i).use_tva);

                                }




                            }

                        }
                        System.out.println("clients end");

                    }
                    else if (resultC.code() == 401) {
                        System.out.println("error in 9");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                            }
                        });
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("signed", false);
                        editor.apply();
                        startActivity(new Intent(home.this, MainActivity.class));
                        finish();
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }



            // The last step sends the coordinates from the location listener; if no fix has
            // arrived, lat and lng are empty strings. The map still carries the entreprise and _id
            // keys from earlier calls.
            hashMap.put("token", sharedPref.getString("token", ""));
            hashMap.put("id", sharedPref.getString("_id", ""));
            hashMap.put("lat",lat);
            hashMap.put("lng",lng);
            Call<ResponseNode> setPosition = retrofitInterface.setPostion(hashMap);
            try {
                // The reply code is read and discarded; execute still blocks, so the banner is
                // hidden only after this call ends.
                setPosition.execute().code();

            } catch (IOException e) {
                e.printStackTrace();
            }



        // Returning null lets onPostExecute reset still, the banner and the "sync" flag.
        return null;
        }

    }
    /**
     * A sync is started only when GPS or network location is enabled and no sync is still running.
     * With both off, nothing is synchronised.
     */
    void sync(){
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // exceptions will be thrown if provider is not permitted.
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Both checks must pass; still is read and written only on the UI thread, so this check
        // sees the value set by the last onPreExecute or onPostExecute.
        if ((gpsEnabled || networkEnabled) && !still) {
            Syncronization s = new Syncronization();
            // A new task object is created each time, since an AsyncTask instance can be executed
            // only once.
            s.execute();
        }
    }
    @Override
    public void onResume() {
        // Each return to the screen, including the first one after onCreate, starts a sync unless
        // one still runs, provided a location provider is on.
        if (!still) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // exceptions will be thrown if provider is not permitted.
            boolean gpsEnabled = false;
            boolean networkEnabled = false;
            try {
                gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if ((gpsEnabled || networkEnabled)) {


                Syncronization s = new Syncronization();
                s.execute();
            }
        }
        // super.onResume is called after the sync is started; the task's onPreExecute has already
        // run by then, because execute calls it synchronously on this thread.
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // A listener still waiting for its first fix is unregistered with the activity.
        if (mLocationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }
}
