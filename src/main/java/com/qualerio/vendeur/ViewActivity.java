/*
 * Shows one saved sales bon for a client. onCreate loads the client, its discount rules and the
 * bon's articles through DatabaseManager, computes gross, discount and net totals in
 * update_total_bon, and lists the articles through ProductAdapterVent. The print button first
 * checks the Bluetooth permissions one at a time. InitPrinter then finds the paired printer named
 * in preferences and creates an RFCOMM socket, and the print AsyncTask connects it off the main
 * thread and writes a text receipt built from the totals that update_total_bon left in the fields.
 * A reader thread started after connecting polls the printer's input until stopWorker is set, and
 * the edit button hands the bon to EditActivity only while it is not validated.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Screen state lives in fields shared by the click handlers, update_total_bon and the background
 * print task, so the totals must be computed before printing reads them.
 */
public class ViewActivity extends AppCompatActivity {

    /**
     * Shows the gross total; update_total_bon strikes it through when a discount applies.
     */
    TextView somme_view;
    DatabaseManager databaseManager;

    //print
    BluetoothDevice bluetoothDevice;
    /**
     * Set by InitPrinter; the socket is created there but connected only in the print task and
     * closed in onPostExecute.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket bluetoothSocket;
    /**
     * Both streams come from the connected socket in doInBackground; IntentPrint writes to
     * outputStream, and the reader thread reads inputStream.
     */
    OutputStream outputStream;
    InputStream inputStream;
    /**
     * Reader thread state: readBuffer holds the bytes of the current line and readBufferPosition
     * is the next free index, reset at each newline.
     */
    Thread thread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Taken from the launching intent or saved state and printed on the receipt only.
     */
    String date;


    /**
     * Gross total of every line at full price, TVA included when use_tva is 1; shown on screen and
     * printed as TOTAL BON.
     */
    float somme2 =0;
    /**
     * Sum of the discounted parts of the qualifying lines; zero when no discount was accepted.
     */
    float rm_value = 0;

    ListView list;

    /**
     * Volatile because onPostExecute sets it on the main thread while the reader thread's loop
     * reads it.
     */
    volatile boolean stopWorker;

    /**
     * Passed through unchanged to EditActivity and to the saved state.
     */
    String value_b="";

    String name;
    String id;
    /**
     * Bon key used for the database lookups and shown as "#id" on the receipt; -1 when the
     * activity starts without extras.
     */
    int bon_id ;
    /**
     * Client type string; update_total_bon compares it with "Tarif [1]" and "Tarif [2]" to pick
     * the price column, and any other value uses price3.
     */
    String type;
    ArrayList<Remise> remises;
    /**
     * Net total after the discount, printed as "Net a payer" only when rm is above zero.
     */
    float somme=0;
    String client_id;
    /**
     * 1 adds each article's tva percent to its line amount; any other value leaves lines without
     * tax.
     */
    int  use_tva = 0;

    ArrayList<Article> articles;
    /**
     * colis is the whole-package count of the last discount examined, rm the percent of the
     * accepted discount, or 0 when none was accepted.
     */
    float colis=0,rm=0;
    ProductAdapterVent productAdapterVent;

    /**
     * Collects InitPrinter exception messages before they are written to standard output.
     */
    String value;

    /**
     * Builds the screen from the bon identified by the extras, or by the saved state after
     * recreation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        changeColor();
        // A fresh launch reads the intent extras; a recreated activity reads back the keys
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                name = null;
                bon_id = -1;
                value_b = null;
                date = null;
                id = null;

            } else {
                name = extras.getString("name");
                date = extras.getString("date");
                bon_id = extras.getInt("bon_id");
                value_b = extras.getString("value");
                id =extras.getString("client_id");
            }
        } else {
            name = (String) savedInstanceState.getSerializable("name");
            date = (String) savedInstanceState.getSerializable("date");
            id = (String) savedInstanceState.getSerializable("client_id");
            // bon_id was stored as a boxed Integer, so the cast unboxes it.
            bon_id=(int) savedInstanceState.getSerializable("bon_id");
            value_b = (String) savedInstanceState.getSerializable("value");
        }

        Button print =  findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Each click requests at most one missing permission (request code 1011) and then
                // returns, so the user must press print again after granting it; BLUETOOTH_CONNECT
                // and BLUETOOTH_SCAN are only checked on Android 12 and later.
                if (ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH},
                            1011);
                } else if (ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                            1011);
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            1011);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_SCAN},
                            1011);
                } else {

                    // While the "sync" preference is true no printing starts and a toast asks the
                    // user to wait.
                    if(!getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("sync",false)) {
                        // InitPrinter picks the printer on the main thread, and the print task is
                        // started right after it returns; the task connects to it.
                        InitPrinter();
                        print print = new print();
                        print.execute();
                    }else{
                        Toast toast=Toast.makeText(ViewActivity.this,"Synchronization en cours, Veuillez patienter SVP! ",Toast.LENGTH_LONG);
                        toast.show();
                    }

                }
            }
        });
        Button edit =  findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                // Only a bon whose valide flag is 0 can be edited; the bon is looked up by its id
                // as a string.
                if(databaseManager.getBon(bon_id+"").valide==0) {
                    Intent intent1 = new Intent(ViewActivity.this, EditActivity.class);
                    intent1.putExtra("name", name);
                    intent1.putExtra("bon_id", bon_id);
                    intent1.putExtra("value", value_b);
                    intent1.putExtra("client_id", id);
                    startActivity(intent1);
                    // Finishing removes this view from the back stack, so leaving EditActivity
                    // does not return to these totals.
                    finish();
                }else{
                    Toast toast=Toast.makeText(ViewActivity.this,"Vous pouver pas modifier ce bon est déja valider",Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        TextView name1 = findViewById(R.id.name_v);
        name1.setText(name);
        // The click listeners above use databaseManager only when pressed, which happens after it
        // is assigned here.
        databaseManager = new DatabaseManager(this);
        // The client's type and use_tva drive both the discount list and the price column used in
        // every total below.
        Client c = databaseManager.getClient(id);
        type = c.type_client;
        use_tva=c.use_tva;
        remises =databaseManager.getRemises(type);
        somme_view= findViewById(R.id.total_bon);
        articles = databaseManager.getBonArticles(bon_id);
        // Runs before the nuc values are copied from the catalogue below, so its package counts
        // use whatever nuc getBonArticles set.
        update_total_bon();
        for (int i = articles.size()-1 ; i >= 0 ; i--) {
            // Each bon article is looked up by code in the catalogue and takes that article's nuc,
            // which the adapter then sees.
            Article art = databaseManager.getArticle(articles.get(i).code);
            articles.get(i).nuc = art.nuc;
        }
        // Replaces the list loaded above with a new query for the same client type;
        // update_total_bon has already used the earlier list.
        remises = databaseManager.getRemises(c.type_client);


        productAdapterVent = new ProductAdapterVent(articles,ViewActivity.this);
        // The adapter gets the same client type and tax setting so its rows can price articles as
        // the totals here do.
        productAdapterVent.client_type = c.type_client;
        productAdapterVent.use_tva = c.use_tva;
        list= findViewById(R.id.list);
        list.setAdapter(productAdapterVent);

    }

    /**
     * Keeps what onCreate reads back from the saved state when the screen is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("name", name);
        outState.putSerializable("date", date);
        outState.putSerializable("client_id", id);
        outState.putSerializable("bon_id", bon_id);
        outState.putSerializable("value", value_b);
    }
    /**
     * Paints the status bar red; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent
     * flag cleared for setStatusBarColor to take effect.
     */
    void changeColor(){
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ViewActivity.this, R.color.red));
    }


    /**
     * Needs remises, articles, type, use_tva and somme_view already set; it picks at most one
     * discount, fills somme, somme2, rm and rm_value, and updates the total and discount views.
     */
    @SuppressLint("SetTextI18n")
    void update_total_bon(){

        SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
         // A local manager shadows the field, so this method does not depend on the field having
         // been assigned.
         DatabaseManager databaseManager = new DatabaseManager(this);
        // All totals restart at zero so that calling this again does not add to earlier results.
        rm = 0;somme=0;somme2=0;float qte=0;
        colis=0;
        int id2 =0;
        boolean found = false;
        System.out.println(remises.toString());
        // Discounts are tried from the last one in the list to the first, and the first that
        // qualifies ends the search, so list order decides between overlapping discounts.
        for(int j = remises.size()-1;j>=0;j--){
            // colis and found start over for each discount, so a count or rejection never carries
            // into the next one.
            colis=0;
            found=false;
            for(int i = articles.size()-1;i>=0;i--){
               // checkifverified2 is asked about the article code with the discount id; articles
               // it rejects add nothing and do not mark the discount as rejected.
               if(databaseManager.checkifverified2(articles.get(i).getCode(), remises.get(j).id + "")){

                   System.out.println("article dans remise");

                   // The quantity becomes whole packages by subtracting the fraction: qav 25 with
                   // nuc 12 gives 25/12 = 2.083, minus 0.083 = 2 packages; a nuc below 1 counts
                   // each unit as a package.
                   if(articles.get(i).getNuc()>=1){
                       qte = articles.get(i).qav / articles.get(i).getNuc() -
                               ((articles.get(i).qav / articles.get(i).getNuc())
                                       % 1);
                   }else{
                       qte = articles.get(i).qav;
                   }

                   // The package count is cast to int and checked against this discount; accepted
                   // articles add their packages to colis and are flagged with ra = 1 and remise =
                   // true for the adapter.
                   if(databaseManager.checkifverified(articles.get(i).getCode(), remises.get(j).id + "",(int) qte))
                   {
                       colis += qte;
                       articles.get(i).ra = 1;
                       articles.get(i).remise = true;

                   }else{
                       // one article of the discount does not qualify: this discount is rejected
                       found = true;
                       break;
                   }

               }else{
                     System.out.println("WTF BRUH");
               }

            }
            System.out.println("Colisage : MIN : "+remises.get(j).colisage+" , MAX :"+remises.get(j).colisage_max);
            System.out.println("N colis : "+colis);
            // The discount is accepted when the package total lies within colisage and
            // colisage_max inclusive and no article was rejected: with limits 2 to 10, colis 2 is
            // accepted and colis 11 is not.
            if(remises.get(j).colisage<=colis && remises.get(j).colisage_max>=colis && found == false){

                rm = remises.get(j).pers;
                id2=remises.get(j).id;
                break;
            }else{
                // A rejected discount clears the flags on every article, including ones set by
                // this same discount, so only the accepted discount's flags remain.
                for(int i = articles.size()-1;i>=0;i--){
                    articles.get(i).remise = false;
                    articles.get(i).ra = 0;
                }

            }

        }

        rm_value=0;

        // Every article adds its full line amount to somme2 and its amount after any discount to
        // somme; the discounted part goes into rm_value.
        for(int i = articles.size()-1;i>=0;i--) {
            // A manual price in new_price overrides the client's tariff column.
            if(articles.get(i).price_change==true){


                // The discount reduces a line only when one was accepted and checkifverified
                // confirms the article for that discount id and the total package count; for
                // example price 100, qav 3, tva 19, use_tva 1 gives 300 + 57 = 357, and rm 5 takes
                // 17.85 off, adding 339.15 to somme.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), id2 + "", (int)colis)) {
                    if(use_tva==1){
                        somme += (articles.get(i).new_price * articles.get(i).qav + ((articles.get(i).new_price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) - ((articles.get(i).new_price * articles.get(i).qav + ((articles.get(i).new_price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                        rm_value += ((articles.get(i).new_price * articles.get(i).qav + ((articles.get(i).new_price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                    }else{
                        somme += (articles.get(i).new_price * articles.get(i).qav) - ((articles.get(i).new_price * articles.get(i).qav) * rm / 100);
                        rm_value += ((articles.get(i).new_price * articles.get(i).qav) * rm / 100);
                    }

                } else {
                    if(use_tva==1){
                        somme+= articles.get(i).new_price * articles.get(i).qav + ((articles.get(i).new_price * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                    }else{
                        somme+= articles.get(i).new_price * articles.get(i).qav;
                    }

                }

                // somme2 always takes the undiscounted line amount, whether or not the discount
                // applied.
                if(use_tva==1){
                    somme2+= articles.get(i).new_price * articles.get(i).qav + ((articles.get(i).new_price * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                }else{
                    somme2+= articles.get(i).new_price * articles.get(i).qav ;
                }
            }

            else if(type.equals("Tarif [1]")){
                // Same calculation as above, using price for clients of type "Tarif [1]".
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), id2 + "", (int)colis)) {
                    if(use_tva==1){
                        somme += (articles.get(i).price * articles.get(i).qav + ((articles.get(i).price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) - ((articles.get(i).price * articles.get(i).qav + ((articles.get(i).price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                        rm_value += ((articles.get(i).price * articles.get(i).qav + ((articles.get(i).price * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                    }else{
                        somme += (articles.get(i).price * articles.get(i).qav) - ((articles.get(i).price * articles.get(i).qav) * rm / 100);
                        rm_value += ((articles.get(i).price * articles.get(i).qav) * rm / 100);
                    }
                } else {
                    if(use_tva==1){
                        somme+= articles.get(i).price * articles.get(i).qav + ((articles.get(i).price * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                    }else{
                        somme+= articles.get(i).price * articles.get(i).qav ;
                    }
                }
                if(use_tva==1){
                    somme2+= articles.get(i).price * articles.get(i).qav + ((articles.get(i).price * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                }else{
                    somme2+= articles.get(i).price * articles.get(i).qav ;
                }
            }else if(type.equals("Tarif [2]")){

                // Same calculation, using price2 for clients of type "Tarif [2]".
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), id2 + "", (int)colis)) {
                    if(use_tva==1){
                        somme += (articles.get(i).price2 * articles.get(i).qav + ((articles.get(i).price2 * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) - ((articles.get(i).price2 * articles.get(i).qav + ((articles.get(i).price2 * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                        rm_value += ((articles.get(i).price2 * articles.get(i).qav + ((articles.get(i).price2 * articles.get(i).qav * (articles.get(i).tva/ 100.0)))) * rm / 100);
                    }else{
                        somme += (articles.get(i).price2 * articles.get(i).qav) - ((articles.get(i).price2 * articles.get(i).qav) * rm / 100);
                        rm_value += ((articles.get(i).price2 * articles.get(i).qav) * rm / 100);
                    }
                } else {
                    if(use_tva==1){
                        somme+= articles.get(i).price2 * articles.get(i).qav + ((articles.get(i).price2 * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                    }else{
                        somme+= articles.get(i).price2 * articles.get(i).qav ;
                    }
                }
                if(use_tva==1){
                    somme2+= articles.get(i).price2 * articles.get(i).qav + ((articles.get(i).price2 * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                }else{
                    somme2+= articles.get(i).price2 * articles.get(i).qav ;
                }
            }else {

                // Any other client type, including an unmatched string, is priced from price3.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), id2 + "", (int)colis)) {

                    if(use_tva==1){
                        somme += (articles.get(i).price3 * articles.get(i).qav + ((articles.get(i).price3 * articles.get(i).qav * (articles.get(i).tva / 100.0)))) - ((articles.get(i).price3 * articles.get(i).qav + ((articles.get(i).price3 * articles.get(i).qav * (articles.get(i).tva / 100.0)))) * rm / 100);
                        rm_value += ((articles.get(i).price3 * articles.get(i).qav + ((articles.get(i).price3 * articles.get(i).qav * (articles.get(i).tva / 100.0)))) * rm / 100);
                    }else{
                        somme += (articles.get(i).price3 * articles.get(i).qav) - ((articles.get(i).price3 * articles.get(i).qav) * rm / 100);
                        rm_value += ((articles.get(i).price3 * articles.get(i).qav) * rm / 100);
                    }
                } else {

                    if(use_tva==1){
                        somme+= articles.get(i).price3 * articles.get(i).qav + ((articles.get(i).price3 * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                    }else{
                        somme+= articles.get(i).price3 * articles.get(i).qav ;
                    }
                }
                if(use_tva==1){
                    somme2+= articles.get(i).price3 * articles.get(i).qav + ((articles.get(i).price3 * articles.get(i).qav * (articles.get(i).tva/ 100.0)));
                }else{
                    somme2+= articles.get(i).price3 * articles.get(i).qav ;
                }
            }
        }
        System.out.println("Remise found ---> "+rm+" Colis --> "+colis);
        LinearLayout rm_section = findViewById(R.id.rm_section);

        // Shows two decimals by cutting the float's string, not rounding: 10.456 shows "10.45",
        // 12.5 shows "12.50", and a whole 357.0 takes the int branch and shows "357.00"; the
        // currency comes from preferences with "DA" as default.
        if(somme2%1>0){
            String tmp2 = somme2+"";
            String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
            if(sub2.length()>2){
                somme_view.setText(tmp2.substring(0,tmp2.indexOf('.') +3)+" "+prefs.getString("currency","DA"));
            }else if(sub2.length()==2){
                somme_view.setText(tmp2+" "+prefs.getString("currency","DA"));
            }else{
                somme_view.setText(tmp2+"0 "+prefs.getString("currency","DA"));
            }
        }else{
            somme_view.setText( ((int) somme2+".00 "+prefs.getString("currency","DA")));
        }

        TextView rm_view = findViewById(R.id.rm);
        // With a discount the net price (somme2 minus rm_value) is shown in the same format and
        // the gross total is struck through.
        if (rm > 0) {
            if((somme2 -rm_value)%1>0){
                String tmp2 = (somme2 -rm_value)+"";
                String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
                if(sub2.length()>2){
                    rm_view.setText(tmp2.substring(0,tmp2.indexOf('.') +3)+" "+prefs.getString("currency","DA"));
                }else if(sub2.length()==2){
                    rm_view.setText(tmp2+" "+prefs.getString("currency","DA"));
                }else{
                    rm_view.setText(tmp2+"0 "+prefs.getString("currency","DA"));
                }
            }else{
                rm_view.setText( ((int) (somme2 -rm_value)+".00 "+prefs.getString("currency","DA")));
            }
            // setPaintFlags here replaces all the view's paint flags with the strike-through flag
            // alone.
            somme_view.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            TextView rmvalue = findViewById(R.id.rm_value);
            rm_section.setVisibility(View.VISIBLE);
            // The percent is cut to an int and the amount is the raw float string, so rm 5.5 shows
            // as "5 %".
            rmvalue.setText("  " + ((int) rm) + " % - " + rm_value+" "+prefs.getString("currency","DA"));

        } else {

            // Without a discount only the strike-through bit is cleared and the discount section
            // is hidden.
            somme_view.setPaintFlags(somme_view.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            rm_section.setVisibility(View.GONE);
        }
    }


    /**
     * When the adapter is off, this asks to turn it on and returns without a new socket. The print
     * task still runs, cannot connect, and writes nothing, without any message.
     */
    void InitPrinter(){
        //START PRINTER CONNECTION

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Clearing the device first makes the null check below mean that no paired device matched
        // during this call.
        bluetoothDevice = null;
        try {
            // A disabled adapter only leads to a permission request (code 1001, Android 12 and
            // later) or an enable request; either way bluetoothSocket keeps its earlier value.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if( ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            1001);
                    return;
                }

                startActivityForResult(enableBluetooth, 0);

            }
            else {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
                // The printer is chosen by the device name saved under "printer"; an empty name or
                // no paired devices shows the configuration error snackbar.
                String name=prefs.getString("printer","");
                if (pairedDevices.size() > 0 && !name.equals("")) {
                    for(BluetoothDevice pairedDev: pairedDevices){

                        // The first bonded device whose name equals the saved one is used, and
                        // later ones with the same name are ignored.
                        if(pairedDev.getName().equals(name)){
                            bluetoothDevice =pairedDev;
                            break;
                        }
                    }
                    if(bluetoothDevice==null)
                    {
                        Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
                    // The socket is only created here; connecting is left to the print task
                    // because connect() blocks.
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                } else {

                    Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception in the lookup is appended to value and printed, and the method returns
            // normally.
            value+=ex.getMessage()+"\n InitPrinter \n";
            System.out.println(value);
        }
    }
    /**
     * Starts a thread that polls inputStream and collects the printer's bytes line by line until
     * interrupted, until stopWorker is set, or until a read fails.
     */
    void beginListenData()
    {
        try {

            // Resetting the flag and position lets each print run start its reader from an empty
            // buffer.
            stopWorker=false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            thread  = new Thread(new Runnable()
            {
                public void run()
                {
                    while(!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try
                        {
                            // available() is checked first so read() does not block; with nothing
                            // pending the loop spins and checks again.
                            int bytesAvailable = inputStream.available();
                            if(bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    // A newline ends a line: its bytes are copied out as UTF-8 and
                                    // the position returns to 0, so newlines are never stored in
                                    // readBuffer.
                                    if(b == '\n')
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,encodedBytes.length);
                                        new String(encodedBytes, StandardCharsets.UTF_8);
                                        readBufferPosition = 0;
                                    }
                                    else
                                    {
                                        // More than 1024 bytes without a newline index past the
                                        // buffer end, which lands in the catch below and stops the
                                        // loop.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any read error ends the loop by setting stopWorker, without
                            // restarting the thread.
                            stopWorker = true;
                        }
                    }
                }
            });

            thread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Writes the three bytes 27, 33 and a mode byte (0x08 when size is true, 0 otherwise), then
     * the text in the platform default charset; a write failure or a null outputStream is
     * swallowed.
     */
    void IntentPrint(String text, boolean size) {
        try {
            if (size == true) {
                byte style[] = {27, 33, 0};
                style[2] |= 0x8;
                outputStream.write(style);
                outputStream.write(text.getBytes(), 0, text.getBytes().length);
            } else {
                byte[] format = {27, 33, 0};
                outputStream.write(format);
                outputStream.write(text.getBytes(), 0, text.getBytes().length);
            }
        } catch (Exception ex) {

        }

    }
    /**
     * Same write with mode byte 0x01 whatever size holds; the text is also written to standard
     * output.
     */
    void IntentPrint2(String text, boolean size) {
        System.out.println(text);
        try {
            byte style[] = {27, 33, 0};
            style[2] |= 0x1;
            outputStream.write(style);
            outputStream.write(text.getBytes(), 0, text.getBytes().length);
        } catch (Exception ex) {

        }

    }

    /**
     * Fixes a designation at exactly 20 characters: "Eau" gains 17 spaces, and a 25-character name
     * keeps its first 20.
     */
    String StringAdaptation(String str){
        if(str.length()<20){
            while(str.length()<20){
                str=str.concat(" ");
            }
        }else if(str.length()>20){
            str=str.substring(0,20);
        }
        return str;
    }
    /**
     * Pads a quantity to at least 4 characters, so "3.0" becomes "3.0 "; longer strings stay
     * whole.
     */
    String StringAdaptationQuantity(String str){
        if(str.length()<4){
            while(str.length()<4){
                str=str.concat(" ");
            }
        }
        return str;
    }
    /**
     * Formats a price like the screen total, truncating to two decimals with a trailing space,
     * then pads to at least 7 characters: 45 gives "45.00  ", and 1234.567 gives "1234.56 "
     * unchanged at 8.
     */
    String StringAdaptationPrice(float value){
        String tmp2 = "";
        if(value%1>0){
            tmp2 = value+"";
            String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
            if(sub2.length()>2){
                tmp2 = tmp2.substring(0,tmp2.indexOf('.') +3)+" ";
            }else if(sub2.length()==2){
                tmp2=tmp2+" ";
            }else{
                tmp2=tmp2+"0 ";
            }
        }else{
            tmp2 =(int)value+".00 ";
        }

        while(tmp2.length()<7){
            tmp2=tmp2.concat(" ");
        }
        return tmp2;
    }

    /**
     * Runs the connection and all receipt writes on a background thread; only onPostExecute
     * touches the worker flag and closes the socket on the main thread.
     */
    class print extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The receipt is written: the reader thread stops and the printer connection is
            // released.
            stopWorker = true;
            try {
                bluetoothSocket.close();
            } catch (Exception ex) {
            }
        }
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected Void doInBackground(Void... params) {
            // connect() blocks until the link is up or fails, so it runs here and not on the main
            // thread. A failure, or no socket from InitPrinter, leaves nothing to print.
            try {
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();
                beginListenData();
            } catch (Exception ex) {
                return null;
            }
            // Company name, type, address and phone come from preferences, and each is printed
            // only when not empty; the name uses the 0x08 mode byte.
            SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
            String ent_phone = prefs.getString("ent_phone", "");
            String ent_add = prefs.getString("ent_add", "");
            String ent_name = prefs.getString("ent_name","");
            String ent_type = prefs.getString("ent_type","");
            IntentPrint("\n",false);
            if(!TextUtils.isEmpty(ent_name)){IntentPrint(ent_name+" \n",true);}
            if(!TextUtils.isEmpty(ent_type)){IntentPrint(ent_type+" \n",false);}
            if(!TextUtils.isEmpty(ent_add)){IntentPrint(ent_add+" \n",false);}
            if(!TextUtils.isEmpty(ent_phone)){IntentPrint(ent_phone+" \n",false);}
            IntentPrint("\n \n",false);
            IntentPrint("Vendeur : "+prefs.getString("name","")+" \n",false);
            IntentPrint("Client : "+name+" \n",false);
            IntentPrint("Bon : #"+bon_id+" \n",false);
            IntentPrint("Date : "+date+" \n",false);
            IntentPrint("----------------------------------------------- \n",true);
            IntentPrint("Designation           Qte     PU      Montant \n", true);
            IntentPrint("----------------------------------------------- \n",true);
            // Rows run from the last article to the first: a 20-character designation, the
            // quantity, the unit price (new_price when price_change is set, otherwise price) and
            // qav times that price, with no tax or discount in the row amount.
            for (int i = articles.size()-1; i >= 0; i--) {
                String tmp = StringAdaptation(articles.get(i).getDesignation())+" ";
                tmp+="| "+StringAdaptationQuantity(articles.get(i).qav+"");
                if(articles.get(i).price_change){
                    tmp+="| "+StringAdaptationPrice(articles.get(i).new_price);
                }else{
                    tmp+="| "+StringAdaptationPrice(articles.get(i).price);
                }
                float tmp2 = 0;
                if(articles.get(i).price_change){
                    tmp2=articles.get(i).qav*articles.get(i).new_price;
                }else{
                    tmp2 =articles.get(i).qav*articles.get(i).price;
                }
                // The row amount uses the same two-decimal truncation as the screen: 3 × 2.5 = 7.5
                // prints "7.50".
                if(tmp2%1>0){
                    String tmp3 = tmp2+"";
                    String sub2=tmp3.substring(tmp3.indexOf('.') + 1);
                    if(sub2.length()>2){
                        tmp+=" | "+tmp3.substring(0,tmp3.indexOf('.') +3)+" ";
                    }else if(sub2.length()==2){
                        tmp+=" | "+tmp3+" ";
                    }else{
                        tmp+=" | "+tmp3+"0 ";
                    }
                }else{
                    tmp+=" | "+(int)tmp2+".00 ";
                }

                IntentPrint(tmp+"\n",false);
            }

            IntentPrint( "----------------------------------------------- \n",true);

            // The total printed is somme2 as left by the last update_total_bon call, so that
            // calculation must have run before printing starts.
            if(somme2%1>0) {
                String tmp2 = somme2+"";
                String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
                if(sub2.length()>2){
                    IntentPrint( "\n   TOTAL BON : "+tmp2.substring(0,tmp2.indexOf('.') +3)+" "+prefs.getString("currency","DA")+"\n ",true);
                }else if(sub2.length()==2){
                    IntentPrint( "\n   TOTAL BON : "+tmp2+" "+prefs.getString("currency","DA")+"\n ",true);
                }else{
                    IntentPrint( "\n   TOTAL BON : "+tmp2+"0 "+prefs.getString("currency","DA")+"\n ",true);
                }
            }else{
                IntentPrint( "\n   TOTAL BON : "+(int) somme2+".00 "+prefs.getString("currency","DA")+"\n ",true);
            }

            // The discount and net lines are printed only when a discount was accepted; REMISE
            // prints rm_value and "Net a payer" prints somme.
            if(rm>0) {
                if(rm_value%1>0) {
                    String tmp2 = rm_value+"";
                    String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
                    if(sub2.length()>2){
                        IntentPrint("\n   REMISE : " + (int) rm + " %  =  "+tmp2.substring(0,tmp2.indexOf('.') +3) +" "+prefs.getString("currency","DA")+"\n ",true);
                    }else if(sub2.length()==2){
                        IntentPrint("\n   REMISE : " + (int) rm + " %  =  "+tmp2+" "+prefs.getString("currency","DA")+"\n ",true);
                    }else{
                        IntentPrint("\n   REMISE : " + (int) rm + " %  =  "+tmp2+"0 "+prefs.getString("currency","DA")+"\n ",true);
                    }
                }else{
                    IntentPrint("\n   REMISE : " + (int) rm + " %  =  "+(int)rm_value+".00 "+prefs.getString("currency","DA")+"\n ",true);
                }

                if(somme%1>0){
                    String tmp2 = somme+"";
                    String sub2=tmp2.substring(tmp2.indexOf('.') + 1);
                    if(sub2.length()>2){
                        IntentPrint( "\n   Net a payer : "+tmp2.substring(0,tmp2.indexOf('.') +3)+" "+prefs.getString("currency","DA")+"\n ",true);
                    }else if(sub2.length()==2){
                        IntentPrint( "\n   Net a payer : "+tmp2+" "+prefs.getString("currency","DA")+"\n ",true);
                    }else{
                        IntentPrint( "\n   Net a payer : "+tmp2+"0 "+prefs.getString("currency","DA")+"\n ",true);
                    }
                }else{
                    IntentPrint( "\n   Net a payer : "+(int)somme+".00 "+prefs.getString("currency","DA")+"\n ",true);
                }

            }
            // The client's balance is read from the database on this background thread at print
            // time, not from values loaded in onCreate.
            Client cl = databaseManager.getClient(id);
            System.out.println(cl.solde);
            // This test uses != 0, so a negative fractional balance also takes the string path:
            // -12.5 prints "-12.50".
            if(cl.getSolde()%1!=0){
                String tmp3=cl.getSolde()+"";
                String sub2=tmp3.substring(tmp3.indexOf('.') + 1);
                if(sub2.length()>2){
                    IntentPrint( "\n   Solde actuel : "+tmp3.substring(0,tmp3.indexOf('.') +3)+" "+prefs.getString("currency","DA")
                            ,true);
                }else if(sub2.length()==2){
                    IntentPrint( "\n   Solde actuel : "+tmp3+" "+prefs.getString("currency","DA")
                            ,true);
                }else{
                    IntentPrint( "\n   Solde actuel : "+tmp3+"0 "+prefs.getString("currency","DA")
                            ,true);
                }
            }else{
                IntentPrint( "\n   Solde actuel : "+(int)cl.getSolde()+".00 "+prefs.getString("currency","DA")
                        ,true);
            }
            IntentPrint (" \n\n\n              https://company.example \n \n \n \n ",false);
            return null;
        }
    }

    /**
     * Measures the text at size 28, makes a white bitmap twice the text's bound width and equal to
     * its height, and draws the text at x 20, y 20.
     */
    private Bitmap getBitmap(String string1)
    {
        Paint paint = new Paint();
        paint.setTextSize(28.f);
        Rect rect = new Rect();
        paint.getTextBounds(string1, 0, string1.length(), rect);
        Bitmap bmpText = Bitmap.createBitmap(rect.width() * 2, rect.height(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpText);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(string1, 20, 20, paint);
        return bmpText;
    }



}
