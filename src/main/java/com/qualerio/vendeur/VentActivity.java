/*
 * Builds one sale bon for a single client. onCreate loads the client and the remises for its
 * tariff type, then wires the buttons and lists that fill and edit the articles list. Articles
 * come in through a picker dialog or a barcode scan, and each item's quantity and custom price are
 * edited in a per-item dialog. update_total_bon recomputes somme, somme2, rm and rm_value from
 * that list and redraws the totals. The save button reads those fields as the last
 * update_total_bon call left them, then writes the bon, its lines, the new stock and the client's
 * solde before handing over to ViewActivity.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The anonymous listeners built in onCreate read these fields when an event fires, not when they
 * are created. So a field that is reassigned later in onCreate, such as articles, is seen by every
 * listener in its new form.
 */
public class VentActivity extends AppCompatActivity {
    /**
     * Lines of the bon being built. Each Article here carries its own sale state: qav (quantity),
     * price_change and new_price, the remise and ra flags written by update_total_bon, and bg,
     * which the save button sets for empty lines.
     */
    ArrayList<Article> articles = new ArrayList<>();
    /**
     * All five are reset or recomputed by update_total_bon. somme2 is the gross total and somme is
     * the total after the winning remise. rm is that remise's pers value, used as a percent.
     * rm_value is the money taken off. colis is the package count gathered for the last remise
     * examined.
     */
    float somme=0,colis=0,rm=0,somme2=0,rm_value=0;
    /**
     * name is shown in the header and passed on to Operation and ViewActivity. id is the client
     * key given to every DatabaseManager client call.
     */
    String name;
    String id;
    /**
     * The client's type_client. Prices are chosen by comparing it with "Tarif [1]"
     * (getPrice/price) and "Tarif [2]" (price2); any other value, null aside, selects price3.
     */
    String type;
    ListView list;
    ProductAdapterVent articleAdapter2;
    ArticleAdapter articleAdapter;
    TextView somme_view;
    /**
     * Copied from the client. When it equals 1, update_total_bon adds each article's tva percent
     * to its line cost before any discount.
     */
    int use_tva=0;
    /**
     * Remises for the client type, loaded once in onCreate. update_total_bon walks them from the
     * last index to the first and stops at the first one whose conditions hold.
     */
    ArrayList<Remise> remises;
    /**
     * Filtered copy of the picker's catalogue, rebuilt on every keystroke in the search box. While
     * the box holds text, the picker's item click indexes into this list, so its order must match
     * the adapter that is currently shown.
     */
    ArrayList<Article> articlesForSearch;
    /**
     * Everything the screen does is wired here. The sale state lives in fields and in the local
     * codes list that all the listeners close over, and the method ends with a first
     * update_total_bon so the totals area starts at zero with the remise section hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_vent);
        ImageView scan=findViewById(R.id.scan);
        Button add=findViewById(R.id.add);






        // On a fresh start name and id come from the intent extras, and both stay null when there
        // are no extras. After recreation they come back from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                name = null;
                id=null;
            } else {
                name = extras.getString("name");
                id=extras.getString("id");

            }
        } else {
            // The casts mirror onSaveInstanceState, which stores both values with putSerializable.
            name = (String) savedInstanceState.getSerializable("name");
            id=(String) savedInstanceState.getSerializable("id");

        }

        DatabaseManager databaseManager=new DatabaseManager(VentActivity.this);



        // The client is read once. Its type_client and use_tva are copied into fields and are also
        // read from this local object by the listeners below, so a client edited elsewhere during
        // the sale is not picked up here.
        Client client=databaseManager.getClient(id);
        type=client.type_client;
        use_tva=client.use_tva;
        System.out.println(client.toString());

        // get all remises for client type
        remises=databaseManager.getRemises(type);
        Button save=findViewById(R.id.save_);
        // Save flow: refuse an empty bon, flag lines whose quantity is zero, and otherwise write
        // everything and open the bon in ViewActivity.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog=new Dialog(VentActivity.this);






                // With no articles nothing is written and the screen stays open.
                if (articles.size()==0)
                {
                    Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.no_article),Snackbar.LENGTH_LONG).show();
                }
                else {
                    boolean no_quantity=false;
                    // Every line is revisited, so bg ends true exactly for the lines with qav 0
                    // and false for the rest. This clears flags left by an earlier refused save.
                    for (int i=articles.size()-1;i>=0;i--)
                    {
                        if (articles.get(i).qav==0)
                        {
                            articles.get(i).bg=true;
                            no_quantity=true;
                        }
                        else
                            articles.get(i).bg = false;

                    }
                    if (no_quantity)
                    {
                        // A new adapter is set so the list redraws with the new bg values. The
                        // save then stops until the user fixes quantities and taps again.
                        articleAdapter2 = new ProductAdapterVent(articles, VentActivity.this);
                        articleAdapter2.use_tva=client.use_tva;
                        articleAdapter2.client_type=client.type_client;
                        list.setAdapter(articleAdapter2);
                        Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.article_sans_quantity),Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The amount is somme as of the last update_total_bon call, so any change
                        // to articles must be followed by that call before saving. The date uses
                        // the device's default date-time format, and the last argument is the
                        // wlan0 hardware address text from getMacAddress, or an empty string.
                        Operation operation=new Operation(1,somme,id,0, DateFormat.getDateTimeInstance().format(new Date()),name,getMacAddress());
                        // rm and rm_value are stored with the bon, so the discount recorded
                        // matches the totals last shown on screen.
                        long id_bon=databaseManager.insertBon(operation,rm,rm_value);

                        // Location capture, line insertion, stock updates and the solde change all
                        // run only when insertBon did not return -1.
                        if (id_bon!=-1)
                        {
                            // location !
                            boolean gps_enabled = false;

                            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                            // If isProviderEnabled throws, the exception is ignored and the
                            // provider simply counts as off.
                            try {
                                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Exception ex) {
                            }

                            boolean network_enabled = false;

                            try {
                                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            } catch (Exception ex) {
                            }

                            // The position is requested only when at least one provider is on. The
                            // wait dialog is made non-cancelable, but it is closed again further
                            // down before ViewActivity starts.
                            if (gps_enabled || network_enabled) {
                                dialog.setContentView(R.layout.wait_position);
                                dialog.setCancelable(false);
                                dialog.show();
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                LocationManager mLocationManager ;
                                mLocationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);

                                // The listener outlives this screen. On the first fix it stores
                                // latitude and longitude joined by "A" under the key "bon_" plus
                                // the bon id in the "app" preferences, so latitude 36.5 and
                                // longitude 3.25 give "36.5A3.25". It then unregisters itself so
                                // later fixes do not overwrite that entry.
                                LocationListener mLocationListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        SharedPreferences preferences=getSharedPreferences("app",MODE_PRIVATE);
                                        SharedPreferences.Editor editor=preferences.edit();
                                        editor.putString("bon_"+id_bon,location.getLatitude()+"A"+location.getLongitude());
                                        editor.apply();
                                        mLocationManager.removeUpdates(this);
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

                                // ask for position updates only when a location permission is granted
                                if (ActivityCompat.checkSelfPermission(VentActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(VentActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // One listener is registered with both providers, with zero
                                    // minimum time and distance. Whichever provider reports first
                                    // writes the entry, and its removeUpdates(this) call stops the
                                    // updates from both.
                                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                                }
                            }



                            // Each line is inserted with the flag 1 when update_total_bon marked
                            // it as part of the winning remise, and 0 otherwise. Stock is then set
                            // to stock minus qav: stock 50 with qav 12 stores 38.
                            for (int i=articles.size()-1;i>=0;i--)
                            {

                                if (articles.get(i).remise) {
                                    databaseManager.insertArticleBon(articles.get(i),id_bon,type,1);
                                }
                                else {
                                    databaseManager.insertArticleBon(articles.get(i),id_bon,type,0);
                                }
                                // update quantity
                                databaseManager.updateArticleQuantity(articles.get(i).getCode(),articles.get(i).getStock()-articles.get(i).qav);
                            }

                            // update solde
                            Client client2=databaseManager.getClient(id);
                            databaseManager.updateClientSolde(id,client2.solde+somme);


                        }
                        // visulialize the bon
                        Intent i=new Intent(VentActivity.this,ViewActivity.class);
                        i.putExtra("name",name);
                        i.putExtra("bon_id",(int)id_bon);
                        i.putExtra("value",""+somme);
                        i.putExtra("client_id",id);
                        Date c= Calendar.getInstance().getTime();
                        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                        String date=df.format(c);
                        i.putExtra("date",date);
                        // finish() after startActivity takes the sale screen off the back stack,
                        // so Back from ViewActivity does not return to an already saved bon.
                        dialog.dismiss();
                        startActivity(i);
                        finish();





                    }

                }

            }
        });




        somme_view=findViewById(R.id.total_bon);
        changeColor();


        // Codes of the articles already on the bon. Three places depend on it: the picker hides
        // these codes, a scan of one of them is refused, and deleting or unchoosing a line removes
        // its code so the article can be added again.
        final ArrayList<String> codes=new ArrayList<>();

        final   TextView name_e=findViewById(R.id.name_v);
        name_e.setText(name);
        // Any list built before this point is replaced. The listeners read the field when they
        // fire, so they always work on this list.
        articles=new ArrayList<>();
        list=findViewById(R.id.list);

        // The add button opens a full-screen picker for choosing articles. Its own save button
        // only redraws the main list; the totals are not recomputed until an item dialog's OK or a
        // deletion.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog=new Dialog(VentActivity.this);
                dialog.setContentView(R.layout.list_article_vent);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                ListView listView=dialog.findViewById(R.id.list);
                Button save=dialog.findViewById(R.id.save);


                 // This local list shadows the field, so the picker code reaches the bon list
                 // through VentActivity.this.articles. The catalogue carries the prices for the
                 // client's type, and entries whose code is already in codes are removed. The loop
                 // runs backward so each removal does not shift indexes still to be visited.
                 final ArrayList<Article> articles=databaseManager.getAllArticlesTarif(client.type_client);

                for (int i=articles.size()-1;i>=0;i--)
                {
                    if  (codes.contains(articles.get(i).getCode()))
                        articles.remove(i);
                }

                final TextInputEditText rechercher=dialog.findViewById(R.id.search);

                // Filters the picker on every text change, rebuilding both the list and its
                // adapter each time.
                rechercher.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {




                        // The filter restarts from a clone of the full catalogue, so deleting
                        // characters widens the results again. The clone is shallow, so choice
                        // flags set on an item show in both lists.
                        articlesForSearch=(ArrayList<Article>)articles.clone();

                        if(TextUtils.isEmpty(s.toString())){

                            // empty text then add all suggestions
                            articleAdapter=new ArticleAdapter(articles,VentActivity.this);
                            articleAdapter.type_client=type;

                            listView.setAdapter(articleAdapter);



                        }
                        else{

                            // add matching suggestions
                            for (int i=articlesForSearch.size()-1;i>=0;i--) {

                                // An item is kept if its designation or its reference contains the
                                // typed text, ignoring case. Typing "cola" keeps an item named
                                // "Coca Cola" whatever its reference is.
                                if (!articlesForSearch.get(i).getDesignation().toLowerCase().contains(s.toString().toLowerCase()) && !articlesForSearch.get(i).getReference().toLowerCase().contains(s.toString().toLowerCase())) {
                                    articlesForSearch.remove(i);
                                }
                            }
                            articleAdapter=new ArticleAdapter(articlesForSearch,VentActivity.this);
                            articleAdapter.type_client=type;
                            listView.setAdapter(articleAdapter);


                        }


                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Newlines are stripped. The setText triggers onTextChanged again with the
                        // cleaned text, and no newline is left on that second pass, so this does
                        // not recurse further.
                        if (s.toString().contains("\n")) {
                            rechercher.setText(s.toString().replace("\n", ""));
                        }

                    }
                });

                // The picker opens on the unfiltered catalogue, which is what its item click
                // assumes while the search box is empty.
                articleAdapter=new ArticleAdapter(articles,VentActivity.this);
                Client  client=databaseManager.getClient(id);
                articleAdapter.type_client=client.type_client;

                listView.setAdapter(articleAdapter);
                // A tap on a chosen item unchooses it: its row goes back to full opacity and its
                // code is taken out of codes and out of the bon list. A tap on an item with stock
                // above 0 chooses it and adds it once, guarded by codes. A tap on an item with no
                // stock only shows a toast.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, long l) {

                        // The position i belongs to whichever list the adapter currently shows:
                        // the full catalogue when the box is empty, articlesForSearch otherwise.
                        if  (TextUtils.isEmpty(rechercher.getText())) {
                            if (articles.get(i).choice) {

                                articles.get(i).choice = false;
                                view.setAlpha(1f);
                                codes.remove(articles.get(i).code);
                                // Only the first line with a matching code is removed. The bon
                                // list holds each code at most once because every add first checks
                                // codes.
                                for (int j = VentActivity.this.articles.size()-1; j>=0;j--) {
                                    if (VentActivity.this.articles.get(j).getCode().equals(articles.get(i).getCode())) {
                                        VentActivity.this.articles.remove(j);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // An item with zero stock cannot be chosen, so every new line
                                // starts with stock to sell from.
                                if (articles.get(i).getStock()>0) {
                                    articles.get(i).choice = true;

                                    if (!codes.contains(articles.get(i).getCode())) {
                                        VentActivity.this.articles.add(articles.get(i));
                                        codes.add(articles.get(i).getCode());
                                        view.setAlpha(0.1f);
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.pi),Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                        else
                        {
                            // Same toggle as above, applied to the filtered list, whose positions
                            // differ from the full catalogue.
                            if (articlesForSearch.get(i).choice) {

                                articlesForSearch.get(i).choice = false;
                                view.setAlpha(1f);
                                codes.remove(articlesForSearch.get(i).code);
                                for (int j = VentActivity.this.articles.size()-1; j>=0;j--) {
                                    if (VentActivity.this.articles.get(j).getCode().equals(articlesForSearch.get(i).getCode())) {
                                        VentActivity.this.articles.remove(j);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                if (articlesForSearch.get(i).getStock()>0) {
                                    articlesForSearch.get(i).choice = true;

                                    if (!codes.contains(articlesForSearch.get(i).getCode())) {
                                        VentActivity.this.articles.add(articlesForSearch.get(i));
                                        codes.add(articlesForSearch.get(i).getCode());
                                        view.setAlpha(0.1f);
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.pi),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }




                    }
                });

                // Shows the chosen lines in the main list with a fresh adapter carrying the
                // client's current type and use_tva.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        articleAdapter2 = new ProductAdapterVent(VentActivity.this.articles, VentActivity.this);
                        Client client=databaseManager.getClient(id);
                        articleAdapter2.client_type=client.type_client;
                        articleAdapter2.use_tva=client.use_tva;

                        list.setAdapter(articleAdapter2);
                        dialog.dismiss();




                    }
                });
            }
        });

        // A long press asks for confirmation, then drops that line and its code, rebuilds the
        // adapter and recomputes the totals.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                AlertDialog.Builder alert = new AlertDialog.Builder(VentActivity.this);
                alert.setTitle(getResources().getString(R.string.sure));
                alert.setMessage(getResources().getString(R.string.delete)).setCancelable(false)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                codes.remove(articles.get(position).getCode());
                                articles.remove(position);
                                articleAdapter2 = new ProductAdapterVent(articles, VentActivity.this);
                                articleAdapter2.client_type=client.type_client;
                                articleAdapter2.use_tva=client.use_tva;
                                list.setAdapter(articleAdapter2);
                                update_total_bon();



                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();

                            }
                        });
                //Creating dialog box
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

                // getButton returns the buttons only after show(), which is why the colours are
                // set at this point.
                final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setTextColor(Color.parseColor("#3498db"));
                negativeButton.setTextColor(Color.parseColor("#3498db"));

                // Returning true consumes the long press, so the normal item click does not also
                // open the quantity dialog.
                return true;
            }
        });


        // A tap on a line opens a non-cancelable dialog to edit that line's quantity, in packages
        // of nuc and in single units, and its price. Only OK closes it, and OK pushes the changes
        // into the list and the totals.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                final Dialog dialog=new Dialog(VentActivity.this);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.vent_dialog);

                TextView name_product=dialog.findViewById(R.id.name);
                final TextView prix=dialog.findViewById(R.id.price);
                final TextView new_price=dialog.findViewById(R.id.new_price);
                final TextView code=dialog.findViewById(R.id.code);
                final TextView nuc=dialog.findViewById(R.id.nuc);
                final TextView colisage=dialog.findViewById(R.id.colisage);
                final TextView unity=dialog.findViewById(R.id.unity);
                final TextView quantity=dialog.findViewById(R.id.quantity);
                final ImageView plus_colisage=dialog.findViewById(R.id.plus_colisage);
                final ImageView plus_unity=dialog.findViewById(R.id.plus_unity);
                final ImageView moin_colisage=dialog.findViewById(R.id.moin_colisage);
                final ImageView moin_unity=dialog.findViewById(R.id.moin_unity);
                final TextView nb_unity=dialog.findViewById(R.id.nb_unity);
                final TextView nb_colisage=dialog.findViewById(R.id.nb_colisage);
                final TextView quantity_total=dialog.findViewById(R.id.quantity_total);
                final TextView cost=dialog.findViewById(R.id.cost);
                LinearLayout nuc_layout=dialog.findViewById(R.id.nuc_layout);
                LinearLayout colisage_layout=dialog.findViewById(R.id.colisage_t);





                name_product.setText(articles.get(i).getDesignation());

                LinearLayout nb_colisage_t=dialog.findViewById(R.id.nb_colisage_layout);

                // Tapping the price opens the custom price dialog, but only when the "modify" flag
                // in the "app" preferences is true; otherwise a toast refuses.
                prix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences preferences=getSharedPreferences("app",MODE_PRIVATE);
                        if (preferences.getBoolean("modify",false)) {
                            final Dialog dialog_price = new Dialog(VentActivity.this);
                            dialog_price.setContentView(R.layout.change_price);
                            dialog_price.setCancelable(false);
                            dialog_price.show();


                            dialog_price.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            final TextView old_price = dialog_price.findViewById(R.id.old_price);


                            // Tier price for display: "Tarif [1]" uses getPrice(), "Tarif [2]"
                            // uses price2, and any other type uses price3.
                            float price_ = 0;
                            if (VentActivity.this.type.equals("Tarif [1]")) {
                                price_ = articles.get(i).getPrice();
                            } else if (VentActivity.this.type.equals("Tarif [2]")) {
                                price_ = articles.get(i).price2;
                            } else {

                                price_ = articles.get(i).price3;
                            }


                            // The same two-decimal display rule is repeated for every amount on
                            // this screen, and it truncates rather than rounds. 12.345 shows
                            // "12.34 ", 12.5 shows "12.50 ", 12.05 shows "12.05 ", and a whole
                            // 12.0 shows "12.00 ". Each result ends with a space.
                            if (price_ % 1 > 0) {
                                String price_text = "" + price_;
                                String digits = price_text.substring(price_text.indexOf('.') + 1);
                                if (digits.length() > 2) {

                                    old_price.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                } else if (digits.length() == 2) {

                                    old_price.setText(price_text + " ");

                                } else

                                    old_price.setText(price_text + "0 ");
                            } else {

                                old_price.setText((int) price_ + ".00 ");
                            }


                            final TextInputEditText valeur = dialog_price.findViewById(R.id.valeur);
                            final Button exit = dialog_price.findViewById(R.id.exit);
                            final Button change = dialog_price.findViewById(R.id.change);


                            exit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog_price.dismiss();
                                }
                            });
                            change.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String val = valeur.getText().toString().trim();
                                    // An empty field, or a lone ".", cancels a custom price.
                                    // new_price goes back to 0, the strike-through is removed,
                                    // and the cost is shown at the tier price.
                                    if (TextUtils.isEmpty(val) || val.equals(".")) {

                                        articles.get(i).price_change = false;
                                        articles.get(i).new_price = 0;
                                        new_price.setVisibility(View.INVISIBLE);


                                        float price = 0;
                                        if (VentActivity.this.type.equals("Tarif [1]")) {
                                            price = articles.get(i).getPrice();
                                        } else if (VentActivity.this.type.equals("Tarif [2]")) {
                                            price = articles.get(i).price2;
                                        } else {

                                            price = articles.get(i).price3;
                                        }


                                        // With the custom price cleared, the cost goes back to qav
                                        // times the tier price: qav 3 at 4.5 shows "13.50 ".
                                        if (articles.get(i).qav * price % 1 > 0) {
                                            String price_text = "" + articles.get(i).qav * price;
                                            String digits = price_text.substring(price_text.indexOf('.') + 1);
                                            if (digits.length() > 2) {

                                                cost.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                            } else if (digits.length() == 2) {

                                                cost.setText(price_text + " ");

                                            } else

                                                cost.setText(price_text + "0 ");
                                        } else {

                                            int whole_price = (int) (articles.get(i).qav * price);
                                            cost.setText(whole_price + ".00 ");
                                        }


                                        prix.setPaintFlags(prix.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                                    } else {
                                        // A custom price strikes through the tier price shown in
                                        // prix and shows the new value beside it.
                                        prix.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                                        new_price.setVisibility(View.VISIBLE);
                                        if (Float.parseFloat(val) % 1 > 0) {
                                            String price_text = "" + (Float.parseFloat(val));
                                            String digits = price_text.substring(price_text.indexOf('.') + 1);
                                            if (digits.length() > 2) {

                                                new_price.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                            } else if (digits.length() == 2) {

                                                new_price.setText(price_text + " ");

                                            } else

                                                new_price.setText(price_text + "0 ");
                                        } else {

                                            // A whole number is cast to int for the ".00" form:
                                            // input "20" shows "20.00 ".
                                            int whole_price = (int) Float.parseFloat(val);
                                            new_price.setText(whole_price + ".00 ");
                                        }
                                        // price_change has just been set, so the cost shown below
                                        // is qav times the new price: qav 4 at 2.75 shows "11.00
                                        // ".
                                        articles.get(i).price_change = true;
                                        articles.get(i).new_price = Float.parseFloat(val);
                                        if (articles.get(i).price_change) {
                                            if (articles.get(i).qav * articles.get(i).new_price % 1 > 0) {
                                                String price_text = "" + articles.get(i).qav * articles.get(i).new_price;
                                                String digits = price_text.substring(price_text.indexOf('.') + 1);
                                                if (digits.length() > 2) {

                                                    cost.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                                } else if (digits.length() == 2) {

                                                    cost.setText(price_text + " ");

                                                } else

                                                    cost.setText(price_text + "0 ");
                                            } else {

                                                int whole_price = (int) (articles.get(i).qav * articles.get(i).new_price);
                                                cost.setText(whole_price + ".00 ");
                                            }


                                        } else if (VentActivity.this.type.equals("Tarif [1]")) {

                                            if (articles.get(i).qav * articles.get(i).price % 1 > 0) {
                                                String price_text = "" + articles.get(i).qav * articles.get(i).price;
                                                String digits = price_text.substring(price_text.indexOf('.') + 1);
                                                if (digits.length() > 2) {

                                                    cost.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                                } else if (digits.length() == 2) {

                                                    cost.setText(price_text + " ");

                                                } else

                                                    cost.setText(price_text + "0 ");
                                            } else {

                                                int whole_price = (int) (articles.get(i).qav * articles.get(i).price);
                                                cost.setText(whole_price + ".00 ");
                                            }


                                        } else if (VentActivity.this.type.equals("Tarif [2]")) {


                                            if (articles.get(i).qav * articles.get(i).price2 % 1 > 0) {
                                                String price_text = "" + articles.get(i).qav * articles.get(i).price2;
                                                String digits = price_text.substring(price_text.indexOf('.') + 1);
                                                if (digits.length() > 2) {

                                                    cost.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                                } else if (digits.length() == 2) {

                                                    cost.setText(price_text + " ");

                                                } else

                                                    cost.setText(price_text + "0 ");
                                            } else {

                                                int whole_price = (int) (articles.get(i).qav * articles.get(i).price2);
                                                cost.setText(whole_price + ".00 ");
                                            }

                                        } else {

                                            if (articles.get(i).qav * articles.get(i).price3 % 1 > 0) {
                                                String price_text = "" + articles.get(i).qav * articles.get(i).price3;
                                                String digits = price_text.substring(price_text.indexOf('.') + 1);
                                                if (digits.length() > 2) {

                                                    cost.setText(price_text.substring(0, price_text.indexOf('.') + 3) + " ");

                                                } else if (digits.length() == 2) {

                                                    cost.setText(price_text + " ");

                                                } else

                                                    cost.setText(price_text + "0 ");
                                            } else {

                                                int whole_price = (int) (articles.get(i).qav * articles.get(i).price3);
                                                cost.setText(whole_price + ".00 ");
                                            }


                                        }
                                    }


                                    dialog_price.dismiss();

                                }
                            });
                        }
                        else
                        {

                            Toast.makeText(VentActivity.this,"Désolé , vous n'avez pas l'autorisation pour changer les prix ",Toast.LENGTH_SHORT).show();
                        }


                    }
                });


                // When a package holds more than one unit, qav is split into whole packages and
                // leftover units: qav 27 with nuc 12 shows 2 and 3. Otherwise only the unit count
                // is shown.
                if (articles.get(i).getNuc()>1)
                {
                    int colis=articles.get(i).qav/articles.get(i).getNuc();
                    int unite=(articles.get(i).qav%articles.get(i).getNuc());
                    nb_colisage.setText(" "+colis);
                    nb_unity.setText(" "+unite);

                }
                else
                {

                    nb_unity.setText(" "+articles.get(i).qav);
                }



                Button ok=dialog.findViewById(R.id.ok);
                // OK writes nothing new to the article, since the buttons already changed qav and
                // prices in place. It closes the dialog, redraws the list with a new adapter and
                // calls update_total_bon, which is how quantity and price edits reach the totals.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {




                        if (articles.get(i).qav>0)
                            articles.get(i).bg=false;
                        else
                            articles.get(i).bg=false;
                        dialog.dismiss();
                        articleAdapter2=new ProductAdapterVent(articles,VentActivity.this);
                       articleAdapter2.client_type=type;

                        articleAdapter2.use_tva=client.use_tva;
                        list.setAdapter(articleAdapter2);
                        update_total_bon();


                    }
                });
                // The reference is shown with a leading "#".
                code.setText("#"+articles.get(i).getReference());

                quantity_total.setText(" "+articles.get(i).qav+" ");

                // Line cost for display: a custom price takes priority over the tier price. qav 5
                // at a new_price of 3.2 gives 16.0, shown as "16.00 ".
                float price_=0;
                if (articles.get(i).price_change)
                {
                    price_=articles.get(i).qav*articles.get(i).new_price;
                }
                else if (type.equals("Tarif [1]"))
                {
                    price_=articles.get(i).qav*articles.get(i).price;
                }
                else if (type.equals("Tarif [2]"))
                {
                    price_=articles.get(i).qav*articles.get(i).price2;
                }
                else {
                    price_=articles.get(i).qav*articles.get(i).price3;
                }

                if (price_%1>0) {
                    String price_text=""+price_;
                    String digits=price_text.substring(price_text.indexOf('.')+1);
                   if (digits.length()>2) {

                       cost.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                   }
                   else if (digits.length()==2){

                       cost.setText(price_text + " ");

                   }
                   else

                       cost.setText(price_text+"0 ");
                }
                else {

                    cost.setText((int) price_ + ".00 ");
                }
                // Removes one whole package when qav holds at least nuc units, then refreshes the
                // split, the total quantity, the cost and the remaining stock. With nuc 12, qav 27
                // becomes 15, shown as 1 package and 3 units.
                moin_colisage.setOnTouchListener(new RepeatListener(400, 50, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the code to execute repeatedly



                        if (articles.get(i).qav>=articles.get(i).getNuc())
                        {
                            articles.get(i).qav=articles.get(i).qav-articles.get(i).getNuc();
                            int colis=articles.get(i).qav/articles.get(i).getNuc();
                            int unite=(articles.get(i).qav%articles.get(i).getNuc());
                            nb_colisage.setText(" "+colis);
                            nb_unity.setText(" "+unite);
                            quantity_total.setText(" "+articles.get(i).qav+" ");
                            float price_=0;
                            if (articles.get(i).price_change)
                            {
                                price_=articles.get(i).qav*articles.get(i).new_price;
                            }
                            else if (type.equals("Tarif [1]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price;
                            }
                            else if (type.equals("Tarif [2]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price2;
                            }
                            else {
                                price_=articles.get(i).qav*articles.get(i).price3;
                            }

                            if (price_%1>0) {
                                String price_text=""+price_;
                                String digits=price_text.substring(price_text.indexOf('.')+1);
                                if (digits.length()>2) {

                                    cost.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                                }
                                else if (digits.length()==2){

                                    cost.setText(price_text + " ");

                                }
                                else

                                    cost.setText(price_text+"0 ");
                            }
                            else {

                                cost.setText((int) price_ + ".00 ");
                            }
                            // Remaining stock, stock minus qav, is split the same way: stock 100
                            // with qav 15 and nuc 12 leaves 85, shown as 7 packages and 1 unit.
                            if (articles.get(i).getNuc()>1) {
                                int colis_count = (articles.get(i).getStock() - articles.get(i).qav) / articles.get(i).getNuc();
                                int unit_count = (articles.get(i).getStock() - articles.get(i).qav) % articles.get(i).getNuc();


                                unity.setText(" " + unit_count + " ");
                                colisage.setText(" " + colis_count + " ");

                                nuc.setText(" " + articles.get(i).getNuc());
                            }
                            quantity.setText(" "+(articles.get(i).getStock()-articles.get(i).qav));
                        }


                    }
                }));
                // Adds one package only if it still fits in stock. With stock 30 and nuc 12, qav
                // 15 becomes 27, and the next press is refused because 39 is more than 30.
                plus_colisage.setOnTouchListener(new RepeatListener(400, 50, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (articles.get(i).getStock()>=articles.get(i).qav+articles.get(i).getNuc()) {
                            articles.get(i).qav=articles.get(i).qav+articles.get(i).getNuc();
                            int colis=articles.get(i).qav/articles.get(i).getNuc();
                            int unite=(articles.get(i).qav%articles.get(i).getNuc());
                            nb_colisage.setText(" "+colis);
                            nb_unity.setText(" "+unite);
                            quantity_total.setText(" "+articles.get(i).qav+" ");
                            float price_=0;
                            if (articles.get(i).price_change)
                            {
                                price_=articles.get(i).qav*articles.get(i).new_price;
                            }
                            else if (type.equals("Tarif [1]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price;
                            }
                            else if (type.equals("Tarif [2]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price2;
                            }
                            else {
                                price_=articles.get(i).qav*articles.get(i).price3;
                            }

                            if (price_%1>0) {
                                String price_text=""+price_;
                                String digits=price_text.substring(price_text.indexOf('.')+1);
                                if (digits.length()>2) {

                                    cost.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                                }
                                else if (digits.length()==2){

                                    cost.setText(price_text + " ");

                                }
                                else

                                    cost.setText(price_text+"0 ");
                            }
                            else {

                                cost.setText((int) price_ + ".00 ");
                            }
                            if (articles.get(i).getNuc()>1) {

                                int colis_count = (articles.get(i).getStock() - articles.get(i).qav) / articles.get(i).getNuc();
                                int unit_count = (articles.get(i).getStock() - articles.get(i).qav) % articles.get(i).getNuc();


                                unity.setText(" " + unit_count + " ");
                                colisage.setText(" " + colis_count + " ");

                                nuc.setText(" " + articles.get(i).getNuc());
                            }
                            quantity.setText(" "+(articles.get(i).getStock()-articles.get(i).qav));
                        }



                    }
                }));
                // Removes a single unit while qav is at least 1. Math.max(1, nuc) keeps the
                // division defined when nuc is 0, and for nuc below 2 the unit field shows the
                // whole qav.
                moin_unity.setOnTouchListener(new RepeatListener(400, 10, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (articles.get(i).qav>=1)
                        {
                            articles.get(i).qav=articles.get(i).qav-1;
                            int colis=articles.get(i).qav/Math.max(1,articles.get(i).getNuc());
                            int unite=articles.get(i).qav%Math.max(1,articles.get(i).getNuc());
                            nb_colisage.setText(" "+colis);
                            if (articles.get(i).getNuc()<2)
                                nb_unity.setText(" " + articles.get(i).qav);
                            else
                                nb_unity.setText(" "+unite);
                            quantity_total.setText(" "+articles.get(i).qav+" ");
                            float price_=0;
                            if (articles.get(i).price_change)
                            {
                                price_=articles.get(i).qav*articles.get(i).new_price;
                            }
                            else if (type.equals("Tarif [1]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price;
                            }
                            else if (type.equals("Tarif [2]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price2;
                            }
                            else {
                                price_=articles.get(i).qav*articles.get(i).price3;
                            }

                            if (price_%1>0) {
                                String price_text=""+price_;
                                String digits=price_text.substring(price_text.indexOf('.')+1);
                                if (digits.length()>2) {

                                    cost.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                                }
                                else if (digits.length()==2){

                                    cost.setText(price_text + " ");

                                }
                                else

                                    cost.setText(price_text+"0 ");
                            }
                            else {

                                cost.setText((int) price_ + ".00 ");
                            }
                            if (articles.get(i).getNuc()>1) {
                                int colis_count = (articles.get(i).getStock() - articles.get(i).qav) / articles.get(i).getNuc();
                                int unit_count = (articles.get(i).getStock() - articles.get(i).qav) % articles.get(i).getNuc();


                                unity.setText(" " + unit_count + " ");
                                colisage.setText(" " + colis_count + " ");

                                nuc.setText(" " + articles.get(i).getNuc());
                            }
                            quantity.setText(" "+(articles.get(i).getStock()-articles.get(i).qav));
                        }





                    }
                }));
                // Adds a single unit while qav is below stock, so qav can reach stock but never go
                // past it.
                plus_unity.setOnTouchListener(new RepeatListener(400, 10, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        if (articles.get(i).getStock() -articles.get(i).qav>=1) {
                            articles.get(i).qav=articles.get(i).qav+1;
                            int colis=articles.get(i).qav/Math.max(1,articles.get(i).getNuc());
                            int unite=articles.get(i).qav%Math.max(1,articles.get(i).getNuc());
                            nb_colisage.setText(" "+colis);
                            if (articles.get(i).getNuc()<2)
                                nb_unity.setText(" " + articles.get(i).qav);
                            else
                                nb_unity.setText(" "+unite);
                            quantity_total.setText(" "+articles.get(i).qav+" ");
                            float price_=0;
                            if (articles.get(i).price_change)
                            {
                                price_=articles.get(i).qav*articles.get(i).new_price;
                            }
                            else if (type.equals("Tarif [1]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price;
                            }
                            else if (type.equals("Tarif [2]"))
                            {
                                price_=articles.get(i).qav*articles.get(i).price2;
                            }
                            else {
                                price_=articles.get(i).qav*articles.get(i).price3;
                            }

                            if (price_%1>0) {
                                String price_text=""+price_;
                                String digits=price_text.substring(price_text.indexOf('.')+1);
                                if (digits.length()>2) {

                                    cost.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                                }
                                else if (digits.length()==2){

                                    cost.setText(price_text + " ");

                                }
                                else

                                    cost.setText(price_text+"0 ");
                            }
                            else {

                                cost.setText((int) price_ + ".00 ");
                            }
                            if (articles.get(i).getNuc()>1) {
                                int colis_count = (articles.get(i).getStock() - articles.get(i).qav) / articles.get(i).getNuc();
                                int unit_count = (articles.get(i).getStock() - articles.get(i).qav) % articles.get(i).getNuc();



                                unity.setText(" " + unit_count + " ");
                                colisage.setText(" " + colis_count + " ");

                                nuc.setText(" " + articles.get(i).getNuc());
                            }
                            quantity.setText(" "+(articles.get(i).getStock()-articles.get(i).qav));





                        }



                    }
                }));

                //check nuc value
                if (articles.get(i).getNuc()>1)
                {
                    // With stock 100, qav 27 and nuc 12, the 73 units left show as 6 packages and
                    // 1 unit. When nuc is 1 or less, the package rows are hidden instead.
                    int colis_count=(articles.get(i).getStock()-articles.get(i).qav)/articles.get(i).getNuc();
                    int unit_count=(articles.get(i).getStock()-articles.get(i).qav)%articles.get(i).getNuc();

                    unity.setText(" "+unit_count+" ");
                    colisage.setText(" "+colis_count+" ");

                    nuc.setText(" "+articles.get(i).getNuc());
                }
                else
                {
                    nuc_layout.setVisibility(View.GONE);
                    colisage_layout.setVisibility(View.GONE);
                    nb_colisage_t.setVisibility(View.GONE);
                }



                // prix always shows the tier price. A custom price, when present, is shown
                // separately in new_price.
                float price_1=0;
                if (type.equals("Tarif [1]"))
                    price_1=articles.get(i).price;
                else if (type.equals("Tarif [2]"))
                    price_1=articles.get(i).price2;
                else
                    price_1=articles.get(i).price3;

                if (price_1%1>0) {
                    String price_text=""+price_1;
                    String digits=price_text.substring(price_text.indexOf('.')+1);
                    if (digits.length()>2) {

                        prix.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                    }
                    else if (digits.length()==2){

                        prix.setText(price_text + " ");

                    }
                    else

                        prix.setText(price_text+"0 ");
                }
                else {

                    prix.setText((int) price_1 + ".00 ");
                }
                quantity.setText(" "+(articles.get(i).getStock()-articles.get(i).qav));
                // A custom price is struck through and shown only when the line also has a
                // quantity.
                if (articles.get(i).price_change) {
                    if (articles.get(i).qav>0) {


                        prix.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        new_price.setVisibility(View.VISIBLE);
                        if (articles.get(i).new_price%1>0) {
                            String price_text=""+articles.get(i).new_price;
                            String digits=price_text.substring(price_text.indexOf('.')+1);
                            if (digits.length()>2) {

                                new_price.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

                            }
                            else if (digits.length()==2){

                                new_price.setText(price_text + " ");

                            }
                            else

                                new_price.setText(price_text+"0 ");
                        }
                        else {

                            new_price.setText((int) articles.get(i).new_price + ".00 ");
                        }

                    }
                }


                // The width is set after show(), so MATCH_PARENT is applied to the window that is
                // actually displayed.
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        });

// Scanning opens a dialog with a camera preview. The first batch of detections holding any barcode
// looks up that code, may add the article, and then closes the dialog.
scan.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        final Dialog camera=new Dialog(VentActivity.this);
        camera.setContentView(R.layout.barcode_camera);
        camera.setCancelable(true);
        final SurfaceView scanner=camera.findViewById(R.id.surface);
        // The detector accepts every barcode format. The camera asks for a 1280x720 preview with
        // autofocus.
        BarcodeDetector detector=new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        final CameraSource mCameraSource=new CameraSource.Builder(getApplicationContext(),detector).setRequestedPreviewSize(1280,720).setAutoFocusEnabled(true).build();
        scanner.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera starts only once the preview surface exists and the permission is
                // held. Without the permission, a request is made with code 1 and the dialog
                // closes, so after granting it the user taps scan again.
                if (ActivityCompat.checkSelfPermission(VentActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VentActivity.this, new String[]{android.Manifest.permission.CAMERA}, 1);
                    camera.dismiss();


                }
                else {
                    try {
                        mCameraSource.start(holder);
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the camera when the preview surface goes away, for example when the dialog
                // is dismissed.
                mCameraSource.stop();
            }
        });
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // Detections arrive off the main thread. Only the first barcode in a batch is
                // used.
                final SparseArray<Barcode> barcodes=detections.getDetectedItems();

                if (barcodes.size()>0)
                {
                    String code_barre=barcodes.valueAt(0).displayValue;

                    final Article product=databaseManager.getArticleByCodeBarre(code_barre);

                    if (product!=null) {
                        // A code already in codes is refused, so a scan cannot put the same
                        // article on the bon twice.
                        if (codes.contains(product.getCode())) {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.article_exist), Snackbar.LENGTH_LONG).show();
                        } else {





                            // The article is accepted when its tarif equals the client's type or
                            // is the literal string "null". Any other tarif is refused with a
                            // message.
                            if (!product.tarif.equals(client.type_client)&&!product.tarif.equals("null"))
                            {
                                Snackbar.make(findViewById(android.R.id.content), "Cet article est non disponible pour ce type de client", Snackbar.LENGTH_LONG).show();
                            }
                            else {
                                // The code is recorded at once, on the detector thread. The list
                                // change itself is posted to the main thread.
                                codes.add(product.getCode());
                                // The list and the adapter are changed through runOnUiThread
                                // because detections are delivered off the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty bon list is swapped for a fresh list before the
                                        // product is added. Either way the new adapter is built
                                        // over the current field.
                                        if (VentActivity.this.articles.size() == 0)
                                            articles = new ArrayList<>();



                                        VentActivity.this.articles.add(product);
                                        articleAdapter2 = new ProductAdapterVent(articles, VentActivity.this);
                                        articleAdapter2.use_tva=client.use_tva;
                                        articleAdapter2.client_type=client.type_client;
                                        list.setAdapter(articleAdapter2);
                                    }
                                });

                                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.added_succ), Snackbar.LENGTH_LONG).show();
                            }


                        }
                    }
                    else
                    {
                        // no article
                        Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.no_article_f),Snackbar.LENGTH_LONG).show();
                    }
                    // The dialog closes after any batch that held a barcode, whether the article
                    // was added, refused or not found.
                    camera.dismiss();

                }


            }
        });
        camera.show();
        camera.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
});

        // The first run with an empty list sets every total to zero, shows "0.00 " and hides the
        // remise section.
        update_total_bon();

    }

    /**
     * Keeps what onCreate reads back from the saved state when the screen is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("name", name);
        outState.putSerializable("id", id);
    }
    /**
     * Paints the status bar with R.color.red. Clearing the translucent flag and adding the system
     * bar backgrounds flag are what allow setStatusBarColor to take effect.
     */
    void changeColor()
    {
        Window window= VentActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(VentActivity.this ,R.color.red));
    }

    /**
     * Recomputes the bon totals in two passes and redraws the totals area. The first pass picks at
     * most one remise and sets rm and remise_id. The second pass sums every line into somme2 at
     * full price and into somme after discount, adding rm_value for each discounted line. Callers
     * invoke it after every change that reaches the main list through OK or deletion.
     */
    void update_total_bon()
    {
        SharedPreferences preferences=getSharedPreferences("app",MODE_PRIVATE);
        DatabaseManager databaseManager=new DatabaseManager(VentActivity.this);
        // Totals are rebuilt from zero on every call, so repeated calls do not accumulate.
        rm=0;
        somme=0;
        somme2=0;
        colis=0;
        // Flags left by an earlier run are cleared first, so only the winning remise's articles
        // carry them.
        for (int i=articles.size()-1;i>=0;i--)
        {
            articles.get(i).remise=false;
            articles.get(i).ra=0;
        }

        System.out.println(remises.toString());
        int remise_id=0;
        // Remises are tried from the last index down. Each one first counts packages over the
        // lines that belong to it, as reported by checkifverified2.
        for (int j=remises.size()-1;j>=0;j--) {
            colis=0;
            boolean not_verified=false;
            for (int i=articles.size()-1;i>=0;i--)
            {
                if (databaseManager.checkifverified2(articles.get(i).getCode(),""+remises.get(j).id))
                {
                    System.out.println("article dans remise");
                    // check condition
                    int qav;
                    // For nuc of 1 or more, qav becomes whole packages by integer division, so the
                    // subtracted remainder term is 0: qav 27 with nuc 12 counts 2. For nuc 0 the
                    // raw quantity is used. checkifverified then decides whether that line's count
                    // meets this remise.
                    if (articles.get(i).getNuc()>=1)
                        qav=articles.get(i).qav/articles.get(i).getNuc()-((articles.get(i).qav/articles.get(i).getNuc())%1);
                    else
                        qav=articles.get(i).qav;
                    if (!databaseManager.checkifverified(articles.get(i).getCode(),""+remises.get(j).id,qav))
                    {
                        // A single failing line disqualifies the whole remise. The scan of its
                        // lines stops there.
                        not_verified=true;
                        break;
                    }
                    else
                    {

                        // Passing lines add their package count to colis and are marked as
                        // discounted, provisionally.
                        colis+=qav;
                        articles.get(i).ra=1;
                        articles.get(i).remise=true;

                    }
                }
                else
                {
                    System.out.println("WTF BRUH");
                }
            }
            System.out.println("Colisage : MIN : "+remises.get(j).colisage+" , MAX :"+remises.get(j).colisage_max);
            System.out.println("N colis : "+colis);
            // The remise wins when no line failed and colis lies between colisage and colisage_max
            // inclusive. With colisage 5, colisage_max 10 and colis 7, rm becomes that remise's
            // pers and the search stops. If none wins, rm stays 0 and remise_id 0.
            if (remises.get(j).colisage<=colis&&remises.get(j).colisage_max>=colis&&!not_verified) {
                this.rm = remises.get(j).pers;
                remise_id = remises.get(j).id;
                break;
            }
            else
            {
                // A losing remise has its provisional marks cleared, so only the lines of the
                // winner keep remise set when the loop ends.
                for (int i=articles.size()-1;i>=0;i--)
                {
                    articles.get(i).remise=false;
                    articles.get(i).ra=0;
                }

            }
        }

        // colis is not reset here. It keeps the count from the last remise examined, and that
        // count is passed to checkifverified in the pass below.
        rm_value=0;
        for (int i=articles.size()-1;i>=0;i--)
        {

            // Each line uses new_price when price_change is set, and otherwise the tier price
            // matching type, using the same rule as the item dialog.
            if (articles.get(i).price_change) {

                // A line is discounted only when a remise won and checkifverified accepts the line
                // for that remise with the total colis.
                if (rm> 0 && databaseManager.checkifverified(articles.get(i).getCode(),""+remise_id,(int)colis)) {
                    float cost = articles.get(i).new_price * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        // With TVA, the line's cost is raised by its tva percent and rm is then
                        // taken off the taxed value. Cost 200, tva 19 and rm 5 give val 238,
                        // adding 226.1 to somme and 11.9 to rm_value.
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));
                        somme = somme + val - ((val * rm) / 100);
                        rm_value += (((val) * rm) / 100);
                    }
                    else
                    {
                        somme = somme + cost - ((cost * rm) / 100);
                        rm_value += (((cost) * rm) / 100);
                    }


                } else {
                    float cost= articles.get(i).new_price * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));

                        somme+=val;
                    }
                    else {
                        somme+=cost;
                    }
                }
                // somme2 always takes the full, undiscounted line value (taxed when use_tva is 1),
                // so the discounted total is somme2 minus rm_value, up to float rounding.
                if (use_tva==1) {
                    somme2 = (float) (somme2 + articles.get(i).new_price * articles.get(i).qav + (articles.get(i).new_price * articles.get(i).qav) * (articles.get(i).tva / 100.0));

                }
                else
                    somme2 += articles.get(i).new_price * articles.get(i).qav;
            } else if (type.equals("Tarif [1]")) {

                // Same discount rule for lines priced at the "Tarif [1]" tier.
                if (rm> 0 && databaseManager.checkifverified(articles.get(i).getCode(),""+remise_id,(int)colis)) {
                    float cost = articles.get(i).price * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));
                        somme = somme + val - ((val * rm) / 100);
                        rm_value += (((val) * rm) / 100);
                    }
                    else
                    {
                        somme = somme + cost - ((cost * rm) / 100);
                        rm_value += (((cost) * rm) / 100);
                    }


                } else {
                    float cost= articles.get(i).price * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));

                        somme+=val;
                    }
                    else {
                        somme+=cost;
                    }
                }


                if (use_tva==1)
                {
                    somme2 = (float) (somme2 + articles.get(i).price * articles.get(i).qav + (articles.get(i).price * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                }
                else {
                    somme2 += articles.get(i).price * articles.get(i).qav;
                }
            } else if (type.equals("Tarif [2]")) {

                // Same discount rule for lines priced at the "Tarif [2]" tier.
                if (rm> 0 && databaseManager.checkifverified(articles.get(i).getCode(),""+remise_id,(int)colis)) {
                    float cost = articles.get(i).price2 * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));
                        somme = somme + val - ((val * rm) / 100);
                        rm_value += (((val) * rm) / 100);
                    }
                    else
                    {
                        somme = somme + cost - ((cost * rm) / 100);
                        rm_value += (((cost) * rm) / 100);
                    }


                } else {
                    float cost= articles.get(i).price2 * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));

                        somme+=val;
                    }
                    else {
                        somme+=cost;
                    }
                }

                if (use_tva==1)
                {
                    somme2 = (float) (somme2 + articles.get(i).price2 * articles.get(i).qav + (articles.get(i).price2 * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                }
                else {
                    somme2 += articles.get(i).price2 * articles.get(i).qav;
                }
            } else
            {


                // Same discount rule for lines priced at price3, the tier for any other client
                // type.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), "" + remise_id, (int) colis)) {
                    float cost = articles.get(i).price3 * articles.get(i).qav;
                    if (use_tva==1)
                    {
                        float val=(float) (cost+((cost)*(articles.get(i).tva/100.0)));
                        somme = somme + val - ((val * rm) / 100);
                        rm_value += (((val) * rm) / 100);
                    }
                    else
                    {
                        somme = somme + cost - ((cost * rm) / 100);
                        rm_value += (((cost) * rm) / 100);
                    }


                } else {
                    float cost = articles.get(i).price3 * articles.get(i).qav;
                    if (use_tva == 1) {
                        float val = (float) (cost + ((cost) * (articles.get(i).tva / 100.0)));

                        somme += val;
                    } else {
                        somme += cost;
                    }

                }

                if (use_tva==1) {
                    somme2 = (float) (somme2 + articles.get(i).price3 * articles.get(i).qav + (articles.get(i).price3 * articles.get(i).qav) * (articles.get(i).tva / 100.0));

                }
                else {
                    somme2 += articles.get(i).price3 * articles.get(i).qav;
                }
            }
        }
        System.out.println("Remise found ---> "+rm+" Colis --> "+colis);

        LinearLayout rm_section=findViewById(R.id.rm_section);
        // somme_view shows the gross total somme2 in the two-decimal truncated format, so 238.0
        // shows "238.00 ".
        if (somme2%1>0) {
            String price_text=""+somme2;
            String digits=price_text.substring(price_text.indexOf('.')+1);
            if (digits.length()>2) {

                somme_view.setText(price_text.substring(0,price_text.indexOf('.')+3) + " ");

            }
            else if (digits.length()==2){

                somme_view.setText(price_text + " ");

            }
            else

                somme_view.setText(price_text+"0 ");
        }
        else {

            somme_view.setText((int) somme2 + ".00 ");
        }

        TextView rm_v=findViewById(R.id.rm);
        // When a remise applies, the net amount somme2 minus rm_value is shown, the gross total is
        // struck through and the remise section appears. Otherwise the strike-through is removed
        // and the section hidden, so a remise that stops applying also clears its display.
        if (rm>0) {


            // Net value in the same format: 238 minus 11.9 shows "226.10 ", unless float rounding
            // adds extra digits, which are then truncated.
            if ((somme2-rm_value)%1>0) {
                String net_text=""+(somme2-rm_value);
                String digits=net_text.substring(net_text.indexOf('.')+1);
                if (digits.length()>2) {

                    rm_v.setText(net_text.substring(0,net_text.indexOf('.')+3) + " ");

                }
                else if (digits.length()==2){

                    rm_v.setText(net_text + " ");

                }
                else

                    rm_v.setText(net_text+"0 ");
            }
            else {

                rm_v.setText((int) (somme2 - rm_value) + ".00 ");
            }
            somme_view.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            TextView rmvaluetv=findViewById(R.id.rm_value);

            rm_section.setVisibility(View.VISIBLE);


            // Shows rm as a whole-number percent and rm_value as Float prints it, followed by the
            // "currency" preference, which defaults to "DA".
            rmvaluetv.setText("  "+((int)rm)+" % - "+rm_value+" "+preferences.getString("currency","DA"));
        }
        else
        {
            somme_view.setPaintFlags(somme_view.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            rm_section.setVisibility(View.GONE);
        }


    }
    /**
     * Returns the hardware address of the interface named wlan0, matched ignoring case, as two
     * uppercase hex digits per byte joined by "-". Bytes 0x0A, 0x1B and 0x2C give "0A-1B-2C". A
     * missing interface, a null address or any exception gives an empty string.
     */
    public String getMacAddress(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X-",b));
                    }

                    // Drops the trailing "-" left by the last byte. The check keeps an empty byte
                    // array from failing.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Back with lines on the bon asks for confirmation. Its positive button closes the screen
     * without running the save handler, so insertBon is not called. With no lines the screen
     * closes at once.
     */
    @Override
    public void onBackPressed() {

        if (articles.size()>0)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(VentActivity.this);
            alert.setTitle(getResources().getString(R.string.sure));
            alert.setMessage(getResources().getString(R.string.exit_bon)).setCancelable(false)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                            finish();

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();

                        }
                    });
            //Creating dialog box
            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            // The buttons exist only once the dialog is shown, so they are coloured after show().
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positiveButton.setTextColor(Color.parseColor("#3498db"));
            negativeButton.setTextColor(Color.parseColor("#3498db"));
        }
        else
        {
            finish();
        }


    }
}
