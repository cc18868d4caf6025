/*
 * Shows one client's record from the local database and lets the user record visits, sales,
 * payments and deletions for that client, printing payment receipts over Bluetooth. onCreate loads
 * the client by id, fills the balance and the operation list, and decides which actions are
 * offered from the "app" preferences: the suspension flag, the character of client.vanne at index
 * "tourne", and the per-day visit flags. onResume repeats most of that check after another screen
 * returns. Many anonymous listeners share the fields client, operations and operation, and each
 * one that changes the balance or the list writes to the database first and then updates these
 * fields and the adapter. Printing must happen in a fixed order: InitPrinter chooses the device
 * and builds the socket, the print task connects it and starts beginListenData, IntentPrint writes
 * each line, and onPostExecute stops the reader and closes the socket.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All state sits in package-private fields, because the anonymous listeners, the location
 * callbacks and the print task all read and write them.
 */
public class ClientActivity extends AppCompatActivity {


    /**
     * The local store behind every read and write on this screen: the client row, its operations,
     * its bons, article stock and versements.
     */
    DatabaseManager databaseManager;
    TextView solde;
    ListView list;
    /**
     * The client code used as the key for databaseManager.getClient. It comes from the "client_id"
     * extra or from the saved state, and onResume and the map click look it up again.
     */
    String id;
    /**
     * A cached copy of the client row. Delete and versement handlers change its solde to match
     * what they write to the database. onResume and the map click replace it with a fresh copy.
     */
    Client client;
    /**
     * Backs the operations ListView. Click positions index straight into it, so every time it
     * changes, a new OperationAdapter is built on it and the two stay aligned.
     */
    ArrayList<Operation> operations;
    TextView no_tranasction;
    TextView no_op;
    LinearLayout op;
    /**
     * InitPrinter sets these. The socket stays unconnected until the print task's doInBackground
     * connects it.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket bluetoothSocket;
    BluetoothDevice bluetoothDevice;

    /**
     * Opened from the connected socket in doInBackground. IntentPrint writes to outputStream and
     * the beginListenData thread polls inputStream.
     */
    OutputStream outputStream;
    InputStream inputStream;
    Thread thread;

    /**
     * Collects bytes received from the printer until a newline. readBufferPosition is the next
     * free index and is reset to 0 after each line.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because onPostExecute sets it on the main thread while the reader thread checks it
     * on every pass of its loop.
     */
    volatile boolean stopWorker;

    /**
     * The versement picked for printing. The print button sets it before the task starts, and
     * doInBackground reads its date and total.
     */
    Operation operation;

    /**
     * Saves the client code so a recreated activity reloads the same client instead of relying on
     * the original intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("client_id", id);
    }

    /**
     * Builds the whole screen from the client row. Every listener below captures client, settings
     * and the local views, so their setup order here is what they depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        databaseManager = new DatabaseManager(this);
        ImageView go = findViewById(R.id.map);
        op = findViewById(R.id.op);
        no_op = findViewById(R.id.no_op);

        // On a fresh launch the code comes from the "client_id" extra, or stays null when there
        // are no extras. On recreation it comes from the value onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                id = null;
            } else {
                id = extras.getString("client_id");
            }
        } else {
            id = (String) savedInstanceState.getSerializable("client_id");
        }

        // Nearly everything below calls methods on client, so this screen needs getClient to
        // return a row for id.
        client = databaseManager.getClient(id);

        Button change = findViewById(R.id.change);
        // Passes the client to Changer through the "client_change" preference rather than an
        // intent extra. apply updates the in-memory preferences at once, so the next activity can
        // read the value.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = settings.edit();

                editor.putString("client_change", client.getCode());
                editor.apply();

                startActivity(new Intent(ClientActivity.this, Changer.class));
            }
        });

        Button status = findViewById(R.id.status);
        // Same hand-off as the change button, but under the "client_status" key for ClientStatus.
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = settings.edit();

                editor.putString("client_status", client.getCode());
                editor.apply();

                startActivity(new Intent(ClientActivity.this, ClientStatus.class));
            }
        });


        // The "app" preferences hold the day's state this screen reads: the tour index, the
        // working date string, and the suspension and visit flags for each client.
        SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);

        // -1 means no tour index is stored. The check below needs tourne >= 0, so with -1 no
        // operations are allowed.
        int tourne = settings.getInt("tourne", -1);
        // True when the database has a bon for this client on the stored date. Here it is only
        // consulted after a visit succeeds.
        boolean bon = databaseManager.checkBonToday(settings.getString("date", "DD-MM-YYYY"), client.getCode());
        CardView vcard = findViewById(R.id.vcard);
        LinearLayout vent;
        LinearLayout versement;
        LinearLayout visite;
        visite = findViewById(R.id.visite);
        vent = findViewById(R.id.vent);
        versement = findViewById(R.id.versement);

        // A suspended client ("suspondu" + code) keeps the operation panel but loses the sale and
        // payment entries, so the visit entry is the only action left in it.
        if (settings.getBoolean("suspondu" + client.getCode(), false)) {
            op.setVisibility(View.VISIBLE);

            vent.setVisibility(View.GONE);
            versement.setVisibility(View.GONE);
            no_op.setText("Ce client est suspendu , Contacter votre commercial pour plus d'information");
        } else {
            // client.vanne holds one character per tour index, and '1' enables operations. For
            // example, with vanne "0100", a tourne of 1 reads '1' and opens the panel, while a
            // tourne of 2 reads '0' and shows the waiting message.
            if (tourne >= 0 && client.vanne.charAt(tourne) == '1') {
                op.setVisibility(View.VISIBLE);
                no_op.setVisibility(View.GONE);
                // The visit flag key is the client code followed by the stored date string. With
                // code "C12" and no stored date it becomes "C12DD-MM-YYYY", the same key the visit
                // callback writes.
                boolean visited = settings.getBoolean(client.getCode() + settings.getString("date", "DD-MM-YYYY"), false);
                // Same key with an "OP" suffix, marking that an operation was already made for
                // this client on that date.
                boolean op_effectue = settings.getBoolean(client.getCode() + settings.getString("date", "DD-MM-YYYY") + "OP", false);
                op.setVisibility(View.VISIBLE);
                no_op.setVisibility(View.GONE);
                // A recorded visit takes priority: the whole panel is hidden even if an operation
                // flag is also set.
                if (visited) {
                    System.out.println("marked");
                    op.setVisibility(View.GONE);
                    no_op.setVisibility(View.VISIBLE);
                    no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");

                } else {
                    // After an operation only the visit button is hidden, so sales and payments
                    // stay available.
                    if (op_effectue) {
                        System.out.println("op");
                        visite.setVisibility(View.GONE);
                        no_op.setVisibility(View.GONE);
                    }
                }
            } else {
                op.setVisibility(View.GONE);
                no_op.setVisibility(View.VISIBLE);
                no_op.setText("Vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
            }
        }
        System.out.println(client.getCode());
        // Codes containing "new" never get the visit button, whatever the tour and flag checks
        // above decided.
        if (client.getCode().contains("new")) {
            visite.setVisibility(View.GONE);
        } else {
            System.out.println("noooooooooooooooooooooo");
        }

        // Opens a dialog to choose a no-sale cause and posts it to the server. The visit is marked
        // locally only after the server answers 200.
        visite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog vd = new Dialog(ClientActivity.this);
                vd.setContentView(R.layout.visite_vendeur);
                Spinner spinner = vd.findViewById(R.id.causes);
                // Suspended clients get a one-item list. All other clients must move off the
                // placeholder first entry before saving.
                String[] causes_suspendu = new String[]{"Client suspendu"};
                String[] causes = new String[]{"Selectionner la cause", "Siège fermé", "Gérant absent", "Pas de financement", "Stock suffisant", "Abandonné", "Autres"};
                if (settings.getBoolean("suspondu" + client.getCode(), false)) {
                    ArrayAdapter<String> adapterspinner = new ArrayAdapter<String>(ClientActivity.this, android.R.layout.simple_spinner_item, causes_suspendu);
                    adapterspinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapterspinner);
                } else {
                    ArrayAdapter<String> adapterspinner = new ArrayAdapter<String>(ClientActivity.this, android.R.layout.simple_spinner_item, causes);
                    adapterspinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapterspinner);

                }
                Button cancel_op = vd.findViewById(R.id.cancel);
                Button save = vd.findViewById(R.id.save);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is compared to this exact placeholder text, so it has to
                        // stay identical to the first entry of causes. The suspended list holds only
                        // "Client suspendu", which always passes this check.
                        if (!spinner.getSelectedItem().toString().equals("Selectionner la cause")) {
                            final Dialog waiting = new Dialog(ClientActivity.this);
                            waiting.setContentView(R.layout.wait_visite);
                            waiting.setCancelable(false);
                            waiting.show();
                            waiting.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A new Retrofit client is built on each save, using the "api_url"
                            // preference with a built-in default base URL. The Gson converter
                            // turns the body into ResponseNode.
                            Retrofit r = new Retrofit.Builder().baseUrl(settings.getString("api_url", "https://vendor-api.example")).addConverterFactory(GsonConverterFactory.create()).build();
                            RetrofitInterface retrofitInterface = r.create(RetrofitInterface.class);
                            // Request body: the session token and "_id" from preferences (empty
                            // when missing), a timestamp, the client code and the chosen cause
                            // text.
                            HashMap<String, String> map = new HashMap<>();
                            final SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
                            map.put("token", sp.getString("token", ""));
                            map.put("id", sp.getString("_id", ""));
                            Date currentTime = Calendar.getInstance().getTime();
                            // No locale is given, so formatting uses the device default. HH is the
                            // 24-hour clock and every field is zero-padded.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String date = dateFormat.format(currentTime);
                            map.put("date", date);
                            map.put("client", client.getCode());
                            map.put("cause", spinner.getSelectedItem().toString());
                            Call<ResponseNode> call = retrofitInterface.setVisite(map);
                            // enqueue runs the call off the main thread. On Android, Retrofit
                            // delivers these callbacks on the main thread, so they can change
                            // views and dismiss dialogs.
                            call.enqueue(new Callback<ResponseNode>() {
                                @Override
                                public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {
                                    // Only a 200 marks the visit locally. Any other answer is
                                    // reported as a connection problem, and the visit dialog stays
                                    // open so the user can retry.
                                    if (response.code() == 200) {
                                        Toast.makeText(ClientActivity.this, "La visite a été enregistrer avec succées", Toast.LENGTH_SHORT).show();
                                        SharedPreferences.Editor editor = sp.edit();
                                        // Writes the same code+date key that onCreate and onResume
                                        // read, so the lock also holds when the screen is
                                        // reopened.
                                        editor.putBoolean(client.getCode() + sp.getString("date", "DD-MM-YYYY"), true);
                                        editor.apply();
                                        waiting.dismiss();
                                        vd.dismiss();
                                        // Runs the panel decision again at once instead of waiting
                                        // for onResume. If bon is true its message is set first,
                                        // but the visited branch that follows replaces the text
                                        // and hides the panel.
                                        if (tourne >= 0 && client.vanne.charAt(tourne) == '1') {
                                            op.setVisibility(View.VISIBLE);
                                            no_op.setVisibility(View.GONE);
                                            if (bon) {
                                                vcard.setVisibility(View.GONE);
                                                no_op.setVisibility(View.VISIBLE);
                                                no_op.setText("Vous avez déja éffectuer un vente avec ce client la visite a été enregisté automatiquement, Merci .");
                                            }

                                            // apply updates the in-memory preferences immediately,
                                            // so this reads the flag stored a few lines above.
                                            boolean visited = sp.getBoolean(client.getCode() + sp.getString("date", "DD-MM-YYYY"), false);
                                            if (visited) {
                                                op.setVisibility(View.GONE);
                                                no_op.setVisibility(View.VISIBLE);
                                                no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
                                            }
                                        }
                                    } else {
                                        // Only the waiting dialog closes, so the cause stays
                                        // selected and save can be pressed again.
                                        Toast.makeText(ClientActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                                        waiting.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseNode> call, Throwable t) {
                                    // Network errors get the same message and, as above, leave the
                                    // visit dialog open for a retry.
                                    Toast.makeText(ClientActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                                    waiting.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(ClientActivity.this, "Selectionnner une cause pour continue", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                vd.show();
                vd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cancel_op.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog without sending anything or touching the visit flags.
                        vd.dismiss();

                    }
                });
            }
        });

        // Opens the stored position in a map app. The client is reloaded first so that a position
        // saved by the long press since onCreate is used.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client = databaseManager.getClient(id);
                // Positions are stored as latitude + "A" + longitude (see the long-press handler).
                // Null or the literal text "null" means none was saved.
                if (client.position == null || client.position.equals("null")) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_position), Snackbar.LENGTH_LONG).show();
                } else {
                    System.out.println(client.toString());
                    // Splits at the first "A". For example, "36.7A3.05" becomes
                    // "geo:36.7,3.05?q=36.7,3.05", so the map centers on the point and places a
                    // marker on it.
                    String gmap = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s",
                            client.position.substring(0, client.position.indexOf("A")),
                            client.position.substring(client.position.indexOf("A") + 1),
                            client.position.substring(0, client.position.indexOf("A")),
                            client.position.substring(client.position.indexOf("A") + 1)); // geo URI that opens the position in a map app
                    System.out.println(gmap);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gmap));
                    startActivity(myIntent);
                }

            }
        });
        // After confirmation, captures the device's current location and stores it as this
        // client's position.
        go.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.sure));
                alertDialogBuilder.setMessage(getResources().getString(R.string.set_position))
                        .setCancelable(false)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // Each provider is checked on its own. An exception from either
                                // check leaves that provider counted as disabled.
                                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                boolean gps_enabled = false;
                                boolean network_enabled = false;
                                try {
                                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                } catch (Exception ignored) {
                                }

                                try {
                                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                } catch (Exception ignored) {
                                }
                                // With neither provider on, the user is offered the location
                                // settings screen and nothing is captured this time.
                                if (!gps_enabled && !network_enabled) {

                                    AlertDialog.Builder settingsDialog = new AlertDialog.Builder(ClientActivity.this);
                                    settingsDialog.setMessage(R.string.gps_network_not_enabled);
                                    settingsDialog.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            ClientActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    });
                                    settingsDialog.setNegativeButton(R.string.cancel, null);
                                    settingsDialog.show();
                                }
                                // The non-cancelable wait dialog stays up until the first fix
                                // arrives in the listener below.
                                if (gps_enabled || network_enabled) {
                                    LocationListener mlocListener;
                                    final LocationManager mLocationManager;
                                    final Dialog vd = new Dialog(ClientActivity.this);
                                    vd.setContentView(R.layout.wait_position);
                                    vd.setCancelable(false);
                                    vd.show();
                                    vd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                                    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    // The first fix from either provider is saved.
                                    // removeUpdates(this) then drops both registrations, because
                                    // both use this same listener.
                                    mlocListener = new LocationListener() {
                                        @Override
                                        public void onLocationChanged(Location location) {
                                            // Uses the "A" separator that the map click splits on.
                                            databaseManager.updateClientPosition(client.getCode(), location.getLatitude() + "A" + location.getLongitude());
                                            mLocationManager.removeUpdates(this);
                                            vd.dismiss();
                                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.position_change), Snackbar.LENGTH_LONG).show();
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
                                    // Without either location permission it asks for both with
                                    // request code 1, closes the wait dialog and returns. No
                                    // listener is registered, so this tap saves nothing.
                                    if (ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                        ActivityCompat.requestPermissions(ClientActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                                        vd.dismiss();
                                        return;
                                    }
                                    // Zero minimum time and distance on both providers, so
                                    // whichever delivers a fix first wins.
                                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // getButton returns the buttons only once the dialog is shown, so the colors are
                // set after show().
                final AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                pbutton.setTextColor(Color.parseColor("#3498db"));
                nbutton.setTextColor(Color.parseColor("#3498db"));
                return true;
            }
        });
        // The empty-list message is visible by default and is hidden only when the client has
        // operations.
        list = findViewById(R.id.list);
        solde = findViewById(R.id.solde);
        no_tranasction = findViewById(R.id.no_tranasction);
        operations = databaseManager.getClientOperations(client.getCode());
        OperationAdapter adapter = new OperationAdapter(operations, this);
        list.setAdapter(adapter);

        // This only ever hides the message. Nothing here shows it again if the list later becomes
        // empty.
        if (operations.size() > 0) {
            no_tranasction.setVisibility(View.GONE);
        }
        // A short tap opens details only for type 1 operations. Other types do nothing on a short
        // tap.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (operations.get(position).type == 1) {
                    Intent intent = new Intent(ClientActivity.this, ViewActivity.class);
                    intent.putExtra("date", operations.get(position).date);
                    intent.putExtra("name", operations.get(position).name);
                    intent.putExtra("bon_id", operations.get(position).id);
                    // ViewActivity receives the total as a string, built by concatenation.
                    intent.putExtra("value", operations.get(position).total + "");
                    intent.putExtra("client_id", client.getCode());
                    startActivity(intent);
                }
            }
        });

        // A long press opens the versement menu (print or delete) for type 0 and the bon menu
        // (view or delete) for any other type. position is final because the nested listeners use
        // it.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

                if (operations.get(position).type == 0) {

                    final Dialog v = new Dialog(ClientActivity.this);
                    v.setContentView(R.layout.selection_versement);
                    v.show();
                    v.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button print = v.findViewById(R.id.print);
                    Button delete = v.findViewById(R.id.delete);

                    print.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores the chosen versement in the shared field that the print task
                            // reads in the background.
                            operation = operations.get(position);

                            // InitPrinter picks the printer on this thread, and the task
                            // connects to it before it starts writing.
                            InitPrinter();
                            new print().execute();

                            v.dismiss();
                        }
                    });


                    // Deleting a versement reverses its effect on the balance. It asks for
                    // confirmation before changing anything.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientActivity.this);
                            alertDialogBuilder.setTitle(getResources().getString(R.string.sure));
                            alertDialogBuilder.setMessage(getResources().getString(R.string.delete_v))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            //delete

                                            databaseManager.deleteVersement(operations.get(position).id);
                                            // Saving a versement lowers the solde (see the confirm
                                            // handler), so deleting one adds its total back. For
                                            // example, a solde of 500 after a 200 versement
                                            // returns to 700.
                                            databaseManager.updateClientSolde(client.getCode(), client.getSolde() + operations.get(position).total);
                                            // Keeps the cached client equal to the database so
                                            // later handlers compute from the same value.
                                            client.solde = client.getSolde() + operations.get(position).total;
                                            // The row is removed before the new adapter is built,
                                            // so list positions and indexes stay aligned.
                                            operations.remove(position);
                                            OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                                            list.setAdapter(adapter);
                                            // Same two-decimal truncation as the initial display,
                                            // followed by the "currency" preference (default
                                            // "DA").
                                            if (client.getSolde() % 1 != 0) {
                                                String val = client.getSolde() + "";
                                                String k = val.substring(val.indexOf('.') + 1);
                                                if (k.length() > 2) {
                                                    val = val.substring(0, val.indexOf('.') + 3);

                                                    solde.setText(val + " " + settings.getString("currency", "DA"));
                                                } else if (k.length() == 2) {
                                                    val = val + "";
                                                    solde.setText(val + " " + settings.getString("currency", "DA"));
                                                } else {
                                                    val = val + "";
                                                    solde.setText(val + "0 " + settings.getString("currency", "DA"));

                                                }
                                            } else {
                                                // Whole values take this branch. For example, 700.0
                                                // becomes 700 and is shown as "700.00".
                                                int re = (int) client.getSolde();
                                                String val = re + ".00";
                                                solde.setText(val + " " + settings.getString("currency", "DA"));
                                            }
                                            // Closes both the confirmation and the options dialog
                                            // behind it.
                                            dialog.dismiss();
                                            v.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            v.dismiss();

                                        }
                                    });
                            final AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                            pbutton.setTextColor(Color.parseColor("#3498db"));
                            nbutton.setTextColor(Color.parseColor("#3498db"));
                        }

                    });


                } else {

                    // Options for a bon: open it in ViewActivity or delete it, which also restores
                    // its stock.
                    final Dialog v = new Dialog(ClientActivity.this);
                    v.setContentView(R.layout.selection);
                    v.show();
                    v.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button viewButton = v.findViewById(R.id.view);
                    Button delete = v.findViewById(R.id.delete);

                    viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ClientActivity.this, ViewActivity.class);
                            intent.putExtra("date", operations.get(position).date);
                            intent.putExtra("name", operations.get(position).name);
                            intent.putExtra("bon_id", operations.get(position).id);
                            intent.putExtra("value", operations.get(position).total + "");
                            intent.putExtra("client_id", client.getCode());
                            System.out.println(client.getCode() + " ?????????");
                            v.dismiss();
                            startActivity(intent);
                        }
                    });


                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The options dialog closes before the confirmation appears, so the
                            // cancel button only closes the confirmation.
                            v.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientActivity.this);
                            alertDialogBuilder.setTitle(getResources().getString(R.string.sure));
                            alertDialogBuilder.setMessage(getResources().getString(R.string.delete_b))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {

                                            // give the sold quantities back to stock
                                            ArrayList<Article> articles = databaseManager.getBonArticles(operations.get(position).id);
                                            // For each line, it reads the article's current stock
                                            // and adds that line's qav back. For example, a stock
                                            // of 10 with a qav of 3 becomes 13.
                                            for (int i = articles.size() - 1; i >= 0; i--) {
                                                Article article = databaseManager.getArticle(articles.get(i).code);
                                                databaseManager.updateArticleQuantity(article.getCode(), article.stock + articles.get(i).qav);
                                            }
                                            // The bon's lines were already read above, so deleting
                                            // the bon here does not affect the stock restore.
                                            databaseManager.deleteBon(operations.get(position).id);
                                            // Opposite of a versement: a bon raised the solde, so
                                            // deleting it subtracts its total. For example, a
                                            // solde of 900 with a 300 bon becomes 600.
                                            databaseManager.updateClientSolde(client.getCode(), client.getSolde() - operations.get(position).total);
                                            client.solde = client.getSolde() - operations.get(position).total;
                                            // Removed before rebuilding the adapter so list
                                            // positions match the list.
                                            operations.remove(position);
                                            OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                                            list.setAdapter(adapter);
                                            // Same truncation rules, but no currency text is added
                                            // in this handler.
                                            if (client.getSolde() % 1 != 0) {
                                                String val = client.getSolde() + "";
                                                String k = val.substring(val.indexOf('.') + 1);
                                                if (k.length() > 2) {
                                                    val = val.substring(0, val.indexOf('.') + 3);

                                                    solde.setText(val + " ");
                                                } else if (k.length() == 2) {
                                                    val = val + "";
                                                    solde.setText(val + " ");
                                                } else {
                                                    val = val + "";
                                                    solde.setText(val + "0 ");
                                                }
                                            } else {
                                                int re = (int) client.getSolde();
                                                String val = re + ".00";
                                                solde.setText(val + " ");
                                            }

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                            final AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                            pbutton.setTextColor(Color.parseColor("#3498db"));
                            nbutton.setTextColor(Color.parseColor("#3498db"));
                        }

                    });


                }

                return true;
            }
        });
        TextView name = findViewById(R.id.name);
        TextView phone = findViewById(R.id.phone);
        TextView address = findViewById(R.id.address);
        TextView code = findViewById(R.id.code);
        name.setText(client.getName());
        code.setText("#" + client.getCode());

        // The balance is shown with two decimals, truncated rather than rounded. For example,
        // 12.345 shows "12.34", 12.25 shows "12.25", 12.5 shows "12.50" and 12.0 shows "12.00".
        if (client.getSolde() % 1 != 0) {
            String val = client.getSolde() + "";
            String k = val.substring(val.indexOf('.') + 1);
            if (k.length() > 2) {
                val = val.substring(0, val.indexOf('.') + 3);
                solde.setText(val + " ");
            } else if (k.length() == 2) {
                val = val + "";
                solde.setText(val + " ");
            } else {
                val = val + "";
                solde.setText(val + "0 ");
            }
        } else {
            int re = (int) client.getSolde();
            String val = re + ".00";
            solde.setText(val + " ");
        }
        // Phone and address replace the layout's default text only when they are non-null and
        // non-empty.
        if (client.getPhone() != null && !client.getPhone().equals("")) {
            phone.setText(client.getPhone());
        }
        if (client.getAddress() != null && !client.getAddress().equals("")) {
            address.setText(client.getAddress());
        }


        // Sales happen in VentActivity. onResume reloads the balance and list when it returns.
        vent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientActivity.this, VentActivity.class);
                intent.putExtra("id", client.getCode());
                intent.putExtra("name", client.getName());
                startActivity(intent);
            }
        });

        // Records a cash versement. It lowers the balance right away and then tries to attach the
        // current location to it.
        versement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_g = new Dialog(ClientActivity.this);
                dialog_g.setContentView(R.layout.versement);
                // Not cancelable, so the dialog closes only through confirm (on valid input) or
                // cancel.
                dialog_g.setCancelable(false);
                dialog_g.show();
                dialog_g.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextInputEditText montant = dialog_g.findViewById(R.id.valeur);
                final Button confirm = dialog_g.findViewById(R.id.confirm);
                Button cancel = dialog_g.findViewById(R.id.cancel);
                final TextView name = dialog_g.findViewById(R.id.name);
                name.setText(client.getName());
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw text. It is checked below for empty and for a lone "." before
                        // parsing.
                        final String amount = montant.getText().toString();

                        // A lone "." is refused like an empty amount.
                        if (!TextUtils.isEmpty(amount) && !amount.equals(".")) {

                            // Parsed as a float. For example, "12.5" gives 12.5, and a solde of
                            // 100 becomes 87.5 below.
                            float val = Float.parseFloat(amount);
                            // The returned row id becomes the key for this versement's location in
                            // preferences. The date is formatted with the default locale's
                            // date-time style.
                            final long id = databaseManager.insertVersement(new Operation(0, val, client.getCode(), 0, DateFormat.getDateTimeInstance().format(new Date()), client.getName()));
                            // The database and the cached client are both lowered by the amount,
                            // so they stay equal.
                            databaseManager.updateClientSolde(client.getCode(), client.getSolde() - val);
                            client.setSolde(client.getSolde() - val);

                            // Capturing a location is optional. If neither provider is enabled the
                            // versement is still kept, just with no position.
                            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            boolean gps_enabled = false;
                            boolean network_enabled = false;
                            try {
                                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Exception ignored) {
                            }

                            try {
                                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            } catch (Exception ignored) {
                            }
                            // Shows a non-cancelable wait dialog while it waits for the first fix.
                            if (gps_enabled || network_enabled) {
                                final LocationListener mlocListener;
                                final LocationManager mLocationManager;
                                final Dialog vd = new Dialog(ClientActivity.this);
                                vd.setContentView(R.layout.wait_position);
                                vd.setCancelable(false);
                                vd.show();
                                vd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                // Runs once: the first fix is stored and the listener unregisters
                                // itself.
                                mlocListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
                                        SharedPreferences.Editor editor;
                                        editor = settings.edit();
                                        // Stored as a preference, not in the versement row. For
                                        // example, row id 42 with a fix gives the key
                                        // "versement_42" holding latitude + "A" + longitude.
                                        editor.putString("versement_" + id, location.getLatitude() + "A" + location.getLongitude());
                                        editor.apply();
                                        mLocationManager.removeUpdates(this);
                                        vd.dismiss();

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
                                // Without a location permission the versement is kept without a position.
                                if (ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    vd.dismiss();
                                } else {
                                    // Both providers report to the same listener, so the first fix
                                    // to arrive is the one saved.
                                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
                                }
                            }
                            // Named val2 because val, the parsed amount, is still in scope in this
                            // block.
                            if (client.getSolde() % 1 != 0) {
                                String val2 = client.getSolde() + "";
                                String k = val2.substring(val2.indexOf('.') + 1);
                                if (k.length() > 2) {
                                    val2 = val2.substring(0, val2.indexOf('.') + 3);
                                    solde.setText(val2 + " " + settings.getString("currency", "DA"));
                                } else if (k.length() == 2) {
                                    val2 = val2 + "";
                                    solde.setText(val2 + " " + settings.getString("currency", "DA"));
                                } else {
                                    val2 = val2 + "";
                                    solde.setText(val2 + "0 " + settings.getString("currency", "DA"));
                                }
                            } else {
                                int re = (int) client.getSolde();
                                String val2 = re + ".00";
                                solde.setText(val2 + " " + settings.getString("currency", "DA"));
                            }
                            // Reloads from the database so the new versement appears. Replacing
                            // the field keeps the click handlers indexing the list that is
                            // displayed.
                            operations = databaseManager.getClientOperations(client.getCode());

                            OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                            list.setAdapter(adapter);

                            if (operations.size() > 0) {
                                no_tranasction.setVisibility(View.GONE);

                            }
                            dialog_g.dismiss();
                        } else {
                            // For empty or "." input the dialog stays open and shows the error on
                            // the field.
                            montant.setError(getResources().getString(R.string.code_error));
                        }


                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_g.dismiss();
                    }
                });


            }
        });


    }

    /**
     * Prints a versement receipt. The blocking connect and the writes run in doInBackground, and
     * onPostExecute runs on the main thread once they finish.
     */
    class print extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The receipt is written: the reader thread stops and the printer connection is
            // released.
            stopWorker = true;
            try {
                bluetoothSocket.close();
            } catch (Exception e) {
            }
        }
        /**
         * Runs off the main thread. It connects the socket and then writes the header, title,
         * versement details and current balance line by line through IntentPrint.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // connect() blocks until the printer answers, so it runs here and not on the main
            // thread. A failure, or no socket from InitPrinter, leaves nothing to print.
            try {
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();
                beginListenData();
            } catch (Exception e) {
                return null;
            }
            // Header lines come from the "ent_" preferences, and each empty value is left out of
            // the receipt.
            SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
            String phone = settings.getString("ent_phone", "");
            String add = settings.getString("ent_add", "");
            String name = settings.getString("ent_name", "");
            String type = settings.getString("ent_type", "");
            // The second argument picks the prefix IntentPrint sends: 0 for plain lines, 1 for the
            // name, separator and amounts, 2 for the title.
            IntentPrint("\n", 0);
            if (!TextUtils.isEmpty(name)) {
                IntentPrint(name + " \n", 1);
            }
            if (!TextUtils.isEmpty(type)) {
                IntentPrint(type + " \n", 0);
            }
            if (!TextUtils.isEmpty(add)) {
                IntentPrint(add + " \n", 0);
            }
            if (!TextUtils.isEmpty(phone)) {
                IntentPrint("Tel : " + phone + " \n\n", 0);
            }
            // Mode 2 sends the third prefix variant, which only the title uses.
            IntentPrint("                RECU DE VERSEMENT  \n ", 2);
            IntentPrint("\n", 0);
            IntentPrint("Livreur : " + settings.getString("name", "") + " \n", 0);
            IntentPrint("Client : " + client.getName() + " \n", 0);
            IntentPrint("Date : " + operation.getDate() + " \n\n", 0);

            IntentPrint("-------------------------------------------\n\n", 1);

            // The same two-decimal truncation as the balance display, applied to the versement
            // total. For example, 150.5 prints "150.50".
            if (operation.total % 1 > 0) {
                String val = operation.total + "";
                String k = val.substring(val.indexOf('.') + 1);
                if (k.length() > 2) {
                    val = val.substring(0, val.indexOf('.') + 3);

                    IntentPrint("   Montant : " + val + " DA \n ", 1);
                } else if (k.length() == 2) {
                    val = val + "";
                    IntentPrint("   Montant : " + val + " DA \n ", 1);

                } else {
                    val = val + "";
                    IntentPrint("   Montant : " + val + "0 DA \n ", 1);

                }
            } else {
                int re = (int) operation.total;
                String val = re + ".00";
                IntentPrint("   Montant : " + val + " DA \n ", 1);
            }

            // The balance is read from the database on this background thread, so it reflects
            // every versement already saved, including the one printed.
            Client cl = databaseManager.getClient(id);
            if (cl.getSolde() % 1 != 0) {
                String val = cl.getSolde() + "";
                String k = val.substring(val.indexOf('.') + 1);
                if (k.length() > 2) {
                    val = val.substring(0, val.indexOf('.') + 3);

                    IntentPrint("\n   Solde actuel : " + val + " DA \n ", 1);
                } else if (k.length() == 2) {
                    val = val + "";
                    IntentPrint("\n   Solde actuel : " + val + " DA \n ", 1);

                } else {
                    val = val + "";
                    IntentPrint("\n   Solde actuel : " + val + "0 DA \n ", 1);

                }
            } else {
                int re = (int) cl.getSolde();
                String val = re + ".00";
                IntentPrint("\n   Solde actuel : " + val + " DA \n ", 1);
            }
            // The trailing blank lines advance the paper past the last printed text.
            IntentPrint(" \n\n" +
                    "                https://vendor-api.example" +
                    " \n \n" +
                    " \n \n" +
                    " \n " +
                    "", 0);


            return null;
        }

    }

    /**
     * Runs after onCreate and each time another screen returns. It refreshes the balance, the list
     * and the panel state, because sales or changes made elsewhere may have altered them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the client, because another screen may have changed its solde.
        client = databaseManager.getClient(id);
        SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
        if (client.getSolde() % 1 != 0) {
            String val = client.getSolde() + "";
            String k = val.substring(val.indexOf('.') + 1);
            if (k.length() > 2) {
                val = val.substring(0, val.indexOf('.') + 3);

                solde.setText(val + " " + settings.getString("currency", "DA"));
            } else if (k.length() == 2) {
                val = val + "";
                solde.setText(val + " " + settings.getString("currency", "DA"));
            } else {
                val = val + "";
                solde.setText(val + "0 " + settings.getString("currency", "DA"));
            }
        } else {
            int re = (int) client.getSolde();
            String val = re + ".00";
            solde.setText(val + " " + settings.getString("currency", "DA"));
        }
        operations = databaseManager.getClientOperations(client.getCode());
        OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
        list.setAdapter(adapter);

        if (operations.size() > 0) {
            no_tranasction.setVisibility(View.GONE);
        }
        // Recomputed because a sale made in VentActivity can create today's bon.
        int tourne = settings.getInt("tourne", -1);
        boolean bon = databaseManager.checkBonToday(settings.getString("date", "DD-MM-YYYY"), client.getCode());
        CardView vcard = findViewById(R.id.vcard);
        LinearLayout vent;
        LinearLayout versement;
        vent = findViewById(R.id.vent);
        versement = findViewById(R.id.versement);
        // Same suspension rule as onCreate: sale and payment are hidden and the suspension text is
        // set.
        if (settings.getBoolean("suspondu" + client.getCode(), false)) {
            op.setVisibility(View.VISIBLE);

            vent.setVisibility(View.GONE);
            versement.setVisibility(View.GONE);
            no_op.setText("Ce client est suspendu , Contacter votre commercial pour plus d'information");
        } else {
            if (tourne >= 0 && client.vanne.charAt(tourne) == '1') {
                op.setVisibility(View.VISIBLE);
                no_op.setVisibility(View.GONE);
                // A bon on the stored date hides the vcard and shows the message that the visit
                // was recorded automatically.
                if (bon) {
                    vcard.setVisibility(View.GONE);
                    no_op.setVisibility(View.VISIBLE);
                    no_op.setText("Vous avez déja éffectuer un vente avec ce client la visite a été enregisté automatiquement, Merci .");
                }
                // A visit flag then takes priority and hides the whole panel, replacing any bon
                // message.
                boolean visited = settings.getBoolean(client.getCode() + settings.getString("date", "DD-MM-YYYY"), false);
                if (visited) {
                    op.setVisibility(View.GONE);
                    no_op.setVisibility(View.VISIBLE);
                    no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
                }

            }
        }
    }

    /**
     * Picks the paired device whose name equals the "printer" preference and makes its socket;
     * the print task connects it. Any exception in this method is swallowed, so a failure shows
     * no message.
     */
    void InitPrinter() {
        // bluetoothDevice is reset on every call so the lookup below starts empty.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothDevice = null;

        try {
            // If Bluetooth is off, it asks the system to enable it and creates no socket in this
            // call, so print must be tapped again once Bluetooth is on.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluePrint = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluePrint, 0);
            } else {
                // From Android 12 on, listing bonded devices and reading their names need
                // BLUETOOTH_CONNECT at runtime. Without it the permission is requested with code
                // 1001 and no socket is built.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ClientActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                        return;
                    }
                }
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
                // The printer is matched by its exact name from the "printer" preference. An empty
                // name or no paired devices shows the configuration error.
                String printer = settings.getString("printer", "");
                if (pairedDevices.size() > 0 && !printer.equals("")) {
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();

                    // Stops at the first bonded device whose name equals the preference.
                    while (iterator.hasNext()) {
                        BluetoothDevice pairedDev = iterator.next();
                        if (pairedDev.getName().equals(printer)) {
                            this.bluetoothDevice = pairedDev;
                            break;
                        }
                    }

                    // A name that matches no paired device also shows the configuration error and
                    // leaves no new socket.
                    if (bluetoothDevice == null) {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // The RFCOMM socket is created for this fixed service UUID. It is connected
                    // later, in the print task.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                    this.bluetoothSocket = this.bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a thread that reads the printer's input stream and splits it into newline-terminated
     * lines. onPostExecute stops it by setting stopWorker.
     */
    void beginListenData() {
        try {
            this.stopWorker = false;
            this.readBufferPosition = 0;
            this.readBuffer = new byte[1024];
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stops on interrupt, when onPostExecute sets stopWorker, or when any read
                    // error sets it in the catch below.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() only polls, so the loop spins without blocking until
                            // bytes arrive.
                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; ++i) {
                                    byte b = packetBytes[i];
                                    // At each newline the bytes gathered so far are decoded as
                                    // windows-1256 and the buffer starts over. The newline itself
                                    // is not stored.
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        String recvText = new String(encodedBytes, "windows-1256");
                                        readBufferPosition = 0;
                                    } else {
                                        // Holds at most 1024 bytes per line. A longer line throws
                                        // here, and the catch ends the loop.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception, including one from a stream closed together with the
                            // socket, ends the reader.
                            stopWorker = true;
                        }
                    }
                }
            });
            this.thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a three-byte prefix and then the text's bytes in the platform default charset.
     * Exceptions are swallowed, so one failed write does not stop the remaining lines.
     */
    void IntentPrint(String text, int i) {
        System.out.println(text);
        try {

            // Mode 1 ORs 8 into the last prefix byte, giving {27, 33, 8}. Mode 0 sends {27, 33,
            // 0}.
            if (i == 1) {
                byte[] bb = new byte[]{27, 33, 0};
                bb[2] |= 8;

                this.outputStream.write(bb);
                this.outputStream.write(text.getBytes(), 0, text.getBytes().length);
            } else if (i == 0) {
                byte[] format = new byte[]{27, 33, 0};
                this.outputStream.write(format);
                this.outputStream.write(text.getBytes(), 0, text.getBytes().length);
            } else {
                // Any other mode, such as the title's 2, sends {27, 33, 16}.
                byte[] format = new byte[]{27, 33, 16};
                this.outputStream.write(format);
                this.outputStream.write(text.getBytes(), 0, text.getBytes().length);

            }
        } catch (Exception e) {
        }

    }
}
