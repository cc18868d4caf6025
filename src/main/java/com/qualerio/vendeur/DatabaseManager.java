/*
 * Keeps the app's local SQLite store of clients, articles, bons with their article lines,
 * versements, remise tiers with their article links, and vanne codes, and turns rows into Client,
 * Article, Operation and Remise objects. Apart from the constructor and the two framework
 * callbacks, every method opens the database through getWritableDatabase, so whichever runs first
 * causes onCreate to build the schema. Readers fetch columns by position, so they depend on the
 * column order in each CREATE statement. Bons reach their lines through articles_bons.code_bon,
 * while bons and versements reach clients through code_client rather than the client id. Two
 * client and article filters also read flags from the "app" SharedPreferences file.
 */
package com.qualerio.vendeur;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the database file does not exist yet
 * and onUpgrade when the version given to super is higher than the one stored on the device.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Used only to open the "app" SharedPreferences in getClientsbyTournee and
     * getAllArticlesTarif.
     */
    private Context context;

    /**
     * Name of the database file; a different name makes the helper open a separate, empty database
     * instead of the existing one.
     */
    private static final String Database_name = "qualerio4";

    DatabaseManager(Context context) {
        // Version 1 with the default cursor factory; raising this number is what makes onUpgrade
        // run on devices that already have the file.
        super(context, Database_name, null, 1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers address columns by index: 0 id, 1 code, 2 name, 3 phone, 4 address, 5 solde, 6
        // ville, 7 type, 8 position, 9 type_client, 10 vanne, 11 use_tva, 12 tourne, so inserting
        // a column anywhere but the end shifts every index below.
        db.execSQL("Create table clients ( id Integer Primary key Autoincrement , code TEXT , name TEXT ,phone TEXT , address TEXT , solde REAL, ville TEXT ,type Integer ,position TEXT ,type_client TEXT , vanne TEXT ,use_tva Integer,tourne Integer)");
        // Indexes used by readers: 0 id, 1 code_client, 2 name, 3 value, 4 date, 5 valide; valide
        // stays 0 until setValideVersement sets it to 1.
        db.execSQL("Create table versement ( id Integer Primary key Autoincrement , code_client TEXT,name TEXT , value REAL,  date TEXT , valide INTEGER DEFAULT 0)");
        // Indexes used by readers: 0 id, 1 code_client, 2 name, 3 valeur, 4 date, 5 imi, 6 remise,
        // 7 remise_v, 8 valide; valide starts at 0 and setValideBon sets it to 1.
        db.execSQL("Create table bons ( id Integer Primary key Autoincrement , code_client TEXT ,name TEXT, valeur REAL  ,date TEXT, imi TEXT , remise Integer, remise_v REAL , valide INTEGER DEFAULT 0)");
        // Indexes used by readers: 0 id, 1 code_article, 2 designation, 3 nuc, 4 stock, 5 price, 6
        // reference, 7 code_bares, 8 price2, 9 price3, 10 tarif, 11 tva.
        db.execSQL("Create table articles ( id Integer Primary key Autoincrement , code_article TEXT, designation TEXT ,nuc Integer , stock  REAL , price REAL  ,reference TEXT  ,code_bares TEXT , price2 REAL , price3 REAL , tarif TEXT ,tva REAL DEFAULT 0) ");
        // One row per article on a bon, tied to bons.id through code_bon; indexes used by
        // getBonArticles: 0 id, 1 code_article, 3 designation, 4 quantity, 5 o_price, 6 price, 7
        // reference, 8 ra.
        db.execSQL("Create table articles_bons ( id Integer Primary key Autoincrement , code_article TEXT ,code_bon Integer , designation TEXT ,quantity Integer , o_price REAL , price REAL ,reference TEXT , ra Integer ) ");
        // Indexes used by getRemises: 0 id, 1 valeur, 2 remise_p, 3 tarif, 5 valeur2; id_remise
        // sits at 4.
        db.execSQL("Create table remise ( id Integer Primary key Autoincrement , valeur Integer , remise_p REAL , tarif TEXT ,id_remise INTEGER, valeur2 Integer)");
        // A -1 in qte_min or qte_max, the default, is read by checkifverified as no bound on that
        // side.
        db.execSQL("Create table remise_article ( id Integer Primary key Autoincrement ,id_remise INTEGER ,code_article TEXT, qte_min INTEGER DEFAULT -1, qte_max INTEGER DEFAULT -1)");
        // getVannes reads column 1 (code) and getDesg reads column 2 (desg).
        db.execSQL("Create table vanne ( id Integer Primary key Autoincrement ,code TEXT,desg TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Drops each of the eight tables that onCreate builds, clearing all stored data.
        sqLiteDatabase.execSQL("Drop table if exists clients");
        sqLiteDatabase.execSQL("Drop table if exists versement");
        sqLiteDatabase.execSQL("Drop table if exists bons");
        sqLiteDatabase.execSQL("Drop table if exists articles");
        sqLiteDatabase.execSQL("Drop table if exists articles_bons");
        sqLiteDatabase.execSQL("Drop table if exists remise");
        sqLiteDatabase.execSQL("Drop table if exists remise_article");
        sqLiteDatabase.execSQL("Drop table if exists vanne");
    }

    /**
     * Sets vanne on every client row with this code; returns the number of rows changed, 0 when no
     * client has that code. The other client update methods below follow the same pattern and
     * return value.
     */
    long updateVanne(String code,String vanne)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("vanne" , vanne);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Stores the given tarif in the type_client column of the matching client rows.
     */
    long updateTarif(String code,String tarif)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("type_client" , tarif);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Replaces the phone of the client rows matching code.
     */
    long updatePhone(String code,String phone)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("phone" , phone);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }
    /**
     * Replaces the address of the client rows matching code.
     */
    long updateAddress(String code,String address)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("address" , address);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Stores the use_tva integer as given, with no check on its range.
     */
    long updateTVA(String code,int use_tva)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("use_tva" , use_tva);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Returns desg of the first vanne row with this code, or an empty string when none matches.
     */
    String getDesg(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("vanne",null,"code=?",new String[]{code},null,null,null);
        String desg = "";
        while(cursor.moveToNext())
        {
            // The loop body returns on its first pass, so when several rows share a code only the
            // first one read counts.
            desg = cursor.getString(2);
            cursor.close();
            return desg;
        }
        cursor.close();
        return "";
    }

    /**
     * Maps colisage to valeur, colisage_max to valeur2 and pers to remise_p, and stores r.id as
     * id_remise; returns the new row id, or -1 if the insert fails.
     */
    long insertRemise(Remise r)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("valeur",r.getColisage());
        contentValues.put("valeur2",r.getColisage_max());
        contentValues.put("remise_p",r.getPers());
        contentValues.put("tarif",r.getTarif());
        contentValues.put("id_remise",r.id);

        long result = database.insert("remise" , null , contentValues);
        return result;
    }

    /**
     * Reports whether any remise_article row for this article code and id_remise accepts quantity
     * qte, reading qte_min from column 3 and qte_max from column 4 with -1 as an open bound; rows
     * are tried in turn and the first match returns true.
     */
    boolean checkifverified(String code,String id_remise,Integer qte)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("remise_article",null,"id_remise=? and code_article=?",new String[]{id_remise,code},null,null,null);
        while(cursor.moveToNext())
        {
            System.out.println(cursor.getString(3)+"  "+cursor.getString(4));
            // Both bounds open: the row accepts any quantity.
            if(cursor.getInt(3)==-1 && cursor.getInt(4)==-1)
            {
                cursor.close();
                return true;
            }
            else if(cursor.getInt(3)!=-1 && cursor.getInt(4)!=-1)
            {
                // Both bounds set and inclusive: with min 2 and max 10, qte 10 passes and qte 11
                // fails, and the loop moves on to the next row.
                if(cursor.getInt(3)<=qte && cursor.getInt(4)>=qte)
                {
                    cursor.close();
                    return true;
                }
            }
            else if(cursor.getInt(3)==-1)
            {
                // Only an upper bound: with max 10, qte 3 passes, qte 12 does not.
                if(cursor.getInt(4)>=qte)
                {
                    cursor.close();
                    return true;
                }
            }
            else if(cursor.getInt(4)==-1)
            {
                // Only a lower bound: with min 5, qte 3 fails and qte 5 passes.
                if(cursor.getInt(3)<=qte)
                {
                    cursor.close();
                    return true;
                }
            }
        }
        // Reached when there are no rows or no row's range holds qte.
        cursor.close();
        return false;
    }
    /**
     * Like checkifverified but ignores quantity: true as soon as any remise_article row links this
     * article code to id_remise.
     */
    boolean checkifverified2(String code,String id_remise)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("remise_article",null,"id_remise=? and code_article=? ",new String[]{id_remise,code},null,null,null);
        System.out.println(id_remise);
        if(cursor.moveToNext())
        {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
    /**
     * Pass -1 as min or max to leave that side of the quantity range open for checkifverified.
     */
    long insertRemiseArticle(int id_remise,String code_article,int min,int max)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("id_remise",id_remise);
        contentValues.put("code_article",code_article);
        contentValues.put("qte_min",min);
        contentValues.put("qte_max",max);

        long result = database.insert("remise_article" , null , contentValues);
        return result;
    }

    /**
     * Stores a vanne code with its designation; returns the new row id or -1 on failure.
     */
    long insertVanne(Vanne v)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("code",v.getCode());
        contentValues.put("desg",v.getDesg());

        long result = database.insert("vanne" , null , contentValues);
        return result;
    }
    /**
     * Returns only the codes (column 1), in the order the query yields them, with no sorting and
     * no removal of duplicates.
     */
    ArrayList<String> getVannes()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("vanne",null,null,null,null,null,null);
        ArrayList<String> vannes = new ArrayList<>();
        while(cursor.moveToNext())
        {
            vannes.add(cursor.getString(1));
        }
        cursor.close();
        return vannes;
    }

    /**
     * Loads the remise tiers for one tarif label, ordered by valeur from smallest to largest; an
     * empty list means the tarif has no tiers.
     */
    ArrayList<Remise> getRemises(String tarif)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("remise",null,"tarif=?",new String[]{tarif},null,null,"valeur ASC");
        System.out.println("type from database : "+tarif);
        ArrayList<Remise> remises = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // Built from remise_p, valeur and tarif; colisage_max is then filled from valeur2.
            Remise a = new Remise(cursor.getFloat(2),cursor.getInt(1),cursor.getString(3));
            a.colisage_max = cursor.getInt(5);
            a.id =  cursor.getInt(0);
            remises.add(a);
        }
        cursor.close();
        return remises;
    }

    /**
     * Builds one clients row from the Client plus the separate vanne, use_tva and tourne values;
     * returns the new row id, or -1 if the insert fails.
     */
    long insertClient(Client client,String vanne,boolean isOnline,int useTVA,int tourne){
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",client.getName());
        contentValues.put("tourne",tourne);
        contentValues.put("code",client.getCode());
        contentValues.put("phone",client.getPhone());
        contentValues.put("address",client.getAddress());
        contentValues.put("ville",client.getVille());
        contentValues.put("solde",client.getSolde());
        contentValues.put("vanne",vanne);
        contentValues.put("use_tva",useTVA);
        contentValues.put("position",client.position);
        contentValues.put("type_client",client.type_client);
        // The type column records isOnline as 1 for true and 0 for false.
        if(isOnline)
            contentValues.put("type",1);
        else
            contentValues.put("type",0);

            long result =  myDatabase.insert("clients", null, contentValues);
            return result;
    }
    /**
     * Copies every article field into its column; returns the new row id or -1 on failure.
     */
    long insertArticle(Article article){
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("code_article",article.getCode());
        contentValues.put("designation",article.getDesignation());
        contentValues.put("nuc",article.getNuc());
        contentValues.put("reference",article.getReference());
        contentValues.put("stock",article.getStock());
        contentValues.put("price",article.getPrice());
        contentValues.put("price2",article.price2);
        contentValues.put("tarif",article.tarif);
        contentValues.put("price3",article.price3);
        contentValues.put("code_bares",article.codeBares);
        contentValues.put("tva",article.tva);

        long result =  myDatabase.insert("articles", null, contentValues);
        return result;
    }
    /**
     * Adds one line to a bon; bon_code is expected to be the id returned by insertBon, and the
     * price stored depends on price_change and the client's tarif label. Returns the new line id,
     * or -1 when nothing was inserted.
     */
    long insertArticleBon(Article article,long bon_code,String client_type,int ra ){
        long result = -1;
        // SQLiteDatabase.insert returns -1 on failure, so passing a failed insertBon result here
        // skips the line and keeps the -1.
        if(bon_code!=-1)
        {
            SQLiteDatabase myDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("code_article", article.getCode());
            contentValues.put("designation", article.getDesignation());
            contentValues.put("code_bon", bon_code);
            contentValues.put("reference", article.getReference());
            contentValues.put("quantity", article.qav);
            contentValues.put("ra", ra);
            System.out.println("client type from database = "+client_type);
            // With a changed price only price is written; o_price stays NULL, so getBonArticles
            // will not see price equal to o_price for such lines.
            if(article.price_change)
            {
                contentValues.put("price", article.new_price);
            }
            else
             {
                 // The label must match exactly: "Tarif [1]" uses price, "Tarif [2]" uses price2,
                 // and any other label uses price3, with o_price set to the same value. A null
                 // client_type throws here unless price_change is set.
                 if (client_type.equals("Tarif [1]")) {
                     contentValues.put("price", article.getPrice());
                     contentValues.put("o_price", article.getPrice());
                 } else if (client_type.equals("Tarif [2]")) {
                     contentValues.put("o_price", article.price2);
                     contentValues.put("price", article.price2);
                 } else {
                     contentValues.put("o_price", article.price3);
                     contentValues.put("price", article.price3);
                 }
             }
            System.out.println("inserted ....");
            result = myDatabase.insert("articles_bons", null, contentValues);
        }
        return result;
    }

    /**
     * Records a versement for the operation's client with its total and the current timestamp;
     * valide keeps its default of 0. Returns the new row id or -1.
     */
    long insertVersement(Operation operation)
    {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",operation.getName());
        contentValues.put("code_client",operation.getCode_client());
        long result= -1;

        // Stored as yyyy-MM-dd HH:mm:ss in local time, so the LIKE filters in the *Day methods and
        // checkBonToday can match on a yyyy-MM-dd date part.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("date", sb.format(currentTime));
        contentValues.put("value",operation.getTotal());
        result =  myDatabase.insert("versement", null, contentValues);
        return result;
    }

    /**
     * Creates the bons header row with its total, imi value, discounts and current timestamp; the
     * returned id (or -1) is what insertArticleBon takes as bon_code.
     */
    long insertBon(Operation operation,float remise,float remise_v)
    {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",operation.getName());
        contentValues.put("code_client",operation.getCode_client());
        // The cast drops the fraction toward zero, so a remise of 7.9 is stored as 7, while
        // remise_v keeps its fractional value.
        contentValues.put("remise",(int) remise);
        contentValues.put("remise_v",remise_v);
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("date", sb.format(currentTime));
        contentValues.put("valeur",operation.getTotal());
        contentValues.put("imi",operation.getEmi());
        long result =  myDatabase.insert("bons", null, contentValues);
        return result;
    }

    /**
     * Returns every client with vanne, use_tva and tourne filled in; position is passed as null
     * and not read from column 8.
     */
    ArrayList<Client> getAllClients()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
             // Columns are passed in the order id, name, code, address, phone, ville, solde, then
             // null and type_client; the same argument mapping is repeated in the client readers
             // below.
             Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne = cursor.getString(10);
            c.use_tva = cursor.getInt(11);
            c.tourne = cursor.getInt(12);
            clients.add(c);
        }
        cursor.close();
        return clients;
    }
    /**
     * Returns the clients whose vanne string has '1' at index tournee and who have neither a visit
     * flag nor a bon for the date stored in SharedPreferences; a negative tournee yields an empty
     * list.
     */
    ArrayList<Client> getClientsbyTournee(int tournee)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        // Holds both the current "date" string and the per-client visit flags read below.
        SharedPreferences sharedPref = context.getSharedPreferences("app",Context.MODE_PRIVATE);
        if(tournee>=0)
        {
            while(cursor.moveToNext())
            {
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
                c.vanne = cursor.getString(10);
                c.position = cursor.getString(8);
                // The visit flag key is the client code followed by that date string; when "date"
                // is unset, the literal DD-MM-YYYY is used, and it never matches the digits of a
                // stored bon date.
                boolean visite = sharedPref.getBoolean(c.getCode()+sharedPref.getString("date","DD-MM-YYYY"),false);
                // Runs one extra bons query per client, so the cost grows with the number of
                // clients.
                boolean bon = checkBonToday(sharedPref.getString("date","DD-MM-YYYY"),c.getCode());
                // Each vanne read here must be non-null and at least tournee + 1 characters long,
                // or charAt throws; for vanne "0110", tournee 1 and 2 select the client and 0 and
                // 3 do not.
                if(c.vanne.charAt(tournee)=='1' && (!visite) && (!bon))
                {
                    clients.add(c);
                }
            }
        }
        cursor.close();
        return clients;
    }

    /**
     * Same '1' at index tournee test as getClientsbyTournee, without the visit and same-day bon
     * filters; position is filled from column 8.
     */
    ArrayList<Client> getAllClientsbyTournee(int tournee)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        if(tournee>=0)
        {
            while(cursor.moveToNext())
            {
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
                c.vanne = cursor.getString(10);
                c.position = cursor.getString(8);
                if(c.vanne.charAt(tournee)=='1')
                {
                    clients.add(c);
                }
            }
        }
        cursor.close();
        return clients;
    }

    /**
     * Exact match on both vanne and ville; vanne is filled, position, use_tva and tourne are not.
     */
    ArrayList<Client> getAllClientsWV(String ville,String vanne)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"vanne=? and ville=?",new String[]{vanne,ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
           Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne = cursor.getString(10);
            clients.add(c);
        }
        cursor.close();
        return clients;
    }

    /**
     * Exact match on ville only; vanne is copied onto each client.
     */
    ArrayList<Client> getAllClientsW(String ville)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"ville=?",new String[]{ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne = cursor.getString(10);
            clients.add(c);
        }
        cursor.close();
        return clients;
    }

    /**
     * Exact match on the whole vanne string, not on one character of it.
     */
    ArrayList<Client> getAllClientsV(String vanne)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"vanne=?",new String[]{vanne},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne = cursor.getString(10);
            clients.add(c);
        }
        cursor.close();
        return clients;
    }



    /**
     * Substring match on name; % or _ typed in s act as LIKE wildcards, and SQLite's LIKE ignores
     * case for ASCII letters.
     */
    ArrayList<Client> getSearchClients(String s)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"name LIKE ?",new String[]{"%"+s+"%"},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // The seven-argument constructor is used here, so vanne, position, type_client,
            // use_tva and tourne are not read from the row.
            Client client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(client);
        }
        cursor.close();
        return clients;
    }

    /**
     * Name substring search restricted to clients with '1' at index tournee of vanne; the same
     * length rule on vanne as getClientsbyTournee applies, and a negative tournee returns nothing.
     */
    ArrayList<Client> getSearchClientsTournee(String s,int tournee)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"name LIKE ?",new String[]{"%"+s+"%"},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        if(tournee>=0)
        {
            while(cursor.moveToNext())
            {
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
                c.vanne = cursor.getString(10);
                if(c.vanne.charAt(tournee)=='1')
                {
                    clients.add(c);
                }
            }
        }
        cursor.close();
        return clients;
    }

    /**
     * w is matched against ville and v against vanne, in that order in the bind array.
     */
    ArrayList<Client> getSearchClientsWV(String s,String w,String v)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"name LIKE ? and vanne=? and ville=?",new String[]{"%"+s+"%",v,w},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Client client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(client);
        }
        cursor.close();
        return clients;
    }

    /**
     * Name substring plus exact ville match.
     */
    ArrayList<Client> getSearchClientsW(String s,String w)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"name LIKE ? and ville=?",new String[]{"%"+s+"%",w},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Client client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(client);
        }
        cursor.close();
        return clients;
    }



    /**
     * Name substring plus exact vanne match.
     */
    ArrayList<Client> getSearchClientsV(String s,String v)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"name LIKE ? and vanne=?",new String[]{"%"+s+"%",v},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Client client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(client);
        }
        cursor.close();
        return clients;
    }

    /**
     * Returns every article with price, code, designation, nuc, stock, reference, price2 and
     * price3; tarif and tva are left as the Article defaults.
     */
    ArrayList<Article> getAllArticles()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles",null,null,null,null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // Stock is a REAL column but is read with getInt, so any fractional part is dropped.
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            articles.add(a);
        }
        cursor.close();
        return articles;
    }

    /**
     * Returns articles whose tarif equals the argument or is an empty string, minus those flagged
     * as suspended; rows with a NULL tarif match neither test.
     */
    ArrayList<Article> getAllArticlesTarif(String tarif)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles",null,"tarif=? or tarif='' ",new String[]{tarif},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            a.tarif = cursor.getString(10);
            a.tva = cursor.getFloat(11);
            SharedPreferences sharedPref = context.getSharedPreferences("app",Context.MODE_PRIVATE);
            // An article is hidden when the "app" preferences hold true under "suspondu" followed
            // by its code; a missing key counts as not suspended.
            boolean suspondu = sharedPref.getBoolean("suspondu"+a.getCode(),false);
            if(!suspondu)
                articles.add(a);
        }
        cursor.close();
        return articles;
    }

    /**
     * Matches designation by substring or reference by exact equality, so scanning a full
     * reference finds its article even when the designation does not contain it.
     */
    ArrayList<Article> getSearchArticles(String s)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles",null,"designation LIKE ? or reference=?",new String[]{"%"+s+"%",s},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while(cursor.moveToNext())
        {
            articles.add(new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9)));
        }
        cursor.close();
        return articles;
    }

    /**
     * Rebuilds the lines of one bon as Article objects, taking price and quantity from
     * articles_bons and nuc, price2, price3 and tva from the current articles row with the same
     * code.
     */
    ArrayList<Article> getBonArticles(Integer id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles_bons",null,"code_bon=?",new String[]{id.toString()},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // One articles lookup per line; only the first matching article row is read.
            Cursor cursor_article = database.query("articles",null,"code_article=?",new String[]{cursor.getString(1)},null,null,null);
            cursor_article.moveToFirst();
            System.out.println(cursor.getCount());
            // Lines whose article code is no longer in articles are left out of the result.
            if(cursor_article.getCount()>0) {
                // A line with price equal to o_price is built with the false flag and keeps its ra
                // value.
                if (cursor.getFloat(5) == cursor.getFloat(6))
                {
                    Article a = new Article(cursor.getFloat(5), cursor.getFloat(6), false, cursor.getInt(0), cursor.getString(7), cursor.getString(1), cursor.getString(3), cursor.getInt(4), cursor_article.getFloat(8), cursor_article.getFloat(9));
                    a.ra = cursor.getInt(8);
                    a.tva = cursor_article.getFloat(11);
                    a.setNuc(cursor_article.getInt(3));
                    articles.add(a);
                }
                else {
                    // A price that differs from o_price, including a NULL o_price from a changed
                    // price, gives the true flag; ra is not copied for these lines.
                    Article a = new Article(cursor.getFloat(5), cursor.getFloat(6), true, cursor.getInt(0), cursor.getString(7), cursor.getString(1), cursor.getString(3), cursor.getInt(4), cursor_article.getFloat(8), cursor_article.getFloat(9));
                    a.setNuc(cursor_article.getInt(3));
                    a.tva = cursor_article.getFloat(11);
                    articles.add(a);
                }
               cursor_article.close();
            }
            else
            {
                System.out.println("crashing here");
                cursor_article.close();
            }
        }
        cursor.close();
        return articles;
    }

    /**
     * Returns versements whose date text contains the argument; with the stored yyyy-MM-dd
     * HH:mm:ss format, a yyyy-MM-dd argument selects one calendar day.
     */
    ArrayList<Operation> getAllVersementDay(String date)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("versement",null,"date like ?",new String[]{"%"+date+"%"},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // The leading 0 marks a versement, against 1 for bons; the arguments are value,
            // code_client, id, date and name.
            operations.add(new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Returns every versement, in the order the query yields them.
     */
    ArrayList<Operation> getAllVersement()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("versement",null,null,null,null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            operations.add(new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Returns every bon as an Operation with kind 1 and its imi value; remise and valide are not
     * read.
     */
    ArrayList<Operation> getAllBons()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null,null,null,null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            operations.add(new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2),cursor.getString(5)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Same date substring filter as getAllVersementDay, applied to bons.
     */
    ArrayList<Operation> getAllBonsDay(String date)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null,"date like ?",new String[]{"%"+date+"%"},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            operations.add(new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2),cursor.getString(5)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Looks up a bon by its id and includes its valide flag; returns null when no bon has that id.
     */
    Operation getBon(String id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null," id = ? ",new String[]{id},null,null,null);
        if(cursor.moveToNext()) {
            Operation bon = new Operation(1, cursor.getFloat(3), cursor.getString(1), cursor.getInt(0), cursor.getString(4), cursor.getString(2), cursor.getString(5));
            bon.valide = cursor.getInt(8);
            cursor.close();
            return bon;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * True when the client has at least one bon whose date contains the given text; the "app" date
     * from getClientsbyTournee is passed in here.
     */
    boolean checkBonToday(String date,String code_client)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null,"date like ? and code_client = ? ",new String[]{"%"+date+"%",code_client},null,null,null);
        if(cursor.moveToNext())
        {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Returns the client's bons (kind 1, with remise and remise_v) followed by its versements
     * (kind 0); the two groups are not merged by date.
     */
    ArrayList<Operation> getClientOperations(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null,"code_client=?",new String[]{code},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Operation operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            operation.remise= cursor.getFloat(6);
            operation.remise_v = cursor.getFloat(7);
            operations.add(operation);
        }
        cursor.close();
        // The cursor variable is reused, so the bons cursor has to be closed before this second
        // query replaces it.
        cursor = database.query("versement",null,"code_client=?",new String[]{code},null,null,null);
        while(cursor.moveToNext())
        {
            operations.add(new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Same result shape as getClientOperations, limited to rows whose valide is still 0.
     */
    ArrayList<Operation> getClientOperationsNotValidated(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("bons",null,"code_client = ? and valide = 0",new String[]{code},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while(cursor.moveToNext())
        {
            Operation operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            operation.remise= cursor.getFloat(6);
            operation.remise_v = cursor.getFloat(7);
            operations.add(operation);
        }
        cursor.close();
        cursor = database.query("versement",null,"code_client=? and valide = 0",new String[]{code},null,null,null);
        while(cursor.moveToNext())
        {
            operations.add(new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2)));
        }
        cursor.close();
        return operations;
    }

    /**
     * Returns the first client row with this code, with position, vanne, use_tva and tourne filled
     * in, or null when none matches.
     */
    Client getClient(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"code=?",new String[]{code},null,null,null);
        Client client;
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),cursor.getString(8),cursor.getString(9));
            client.vanne = cursor.getString(10);
            client.use_tva = cursor.getInt(11);
            client.tourne = cursor.getInt(12);
            cursor.close();
            return client;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Looks up by the integer id passed as text and fills only the seven-argument fields; returns
     * null when absent.
     */
    Client getClientByID(String id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("clients",null,"id=?",new String[]{id},null,null,null);
        Client client;
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            client = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            cursor.close();
            return client;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Overwrites solde with the given value rather than adding to it.
     */
    long updateClientSolde(String code,float solde)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("solde" , solde);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Replaces the stored position text for the client rows with this code.
     */
    long updateClientPosition(String code,String p)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("position" , p);

        long result = database.update("clients" , contentValues , "code=?" , new String[]{code});
        return result;
    }

    /**
     * Changes the code of the client with this id; bons and versement rows keep their old
     * code_client.
     */
    long updateClientID(String id,String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("code" , code);


        long result = database.update("clients" , contentValues , "id=?" , new String[]{id});
        return result;
    }



    /**
     * Renames a client code in versement, bons and clients together, so getClientOperations still
     * finds the history under the new code. It returns 1 whatever the three updates change.
     */
    long updateClientCode(String code,String newcode)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("code" , newcode);

        ContentValues contentValues_operation = new ContentValues();

        contentValues_operation.put("code_client" , newcode);

        long result = 1;
        database.update("versement" , contentValues_operation , "code_client=?" , new String[]{code});
        database.update("bons" , contentValues_operation , "code_client=?" , new String[]{code});
        database.update("clients" , contentValues , "code=?" , new String[]{code});

        return result;
    }

    /**
     * Overwrites stock with qte for every article row with this code.
     */
    long updateArticleQuantity(String code,Integer qte)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("stock" , qte);

        long result = database.update("articles" , contentValues , "code_article=?" , new String[]{code});
        return result;
    }

    /**
     * Returns the first article with this code, including tva but not tarif, or null when none
     * matches.
     */
    Article getArticle(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles",null,"code_article=?",new String[]{code},null,null,null);
        Article article;
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            article = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            article.tva = cursor.getFloat(11);
            System.out.println("TVA Found is "+cursor.getFloat(11));
            cursor.close();
            return article;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Matches an exact reference or a code_bares containing the scanned code, which lets one
     * article hold several barcodes in that column; only the first matching row is returned, or
     * null.
     */
    Article getArticleByCodeBarre(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("articles",null,"reference=? or code_bares LIKE ?",new String[]{code,"%"+code+"%"},null,null,null);
        Article article;
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            article = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            article.tarif = cursor.getString(10);
            article.tva = cursor.getFloat(11);

            System.out.println("TVA Found is "+cursor.getFloat(11));

            cursor.close();
            return article;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Removes one client by id; its bons and versements stay in place.
     */
    long deleteClient(Integer id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result = database.delete("clients","id=?",new String[]{id.toString()});
        return result;
    }

    /**
     * Deletes every client whose code does not start with "new", so clients created with a new...
     * code survive; returns the number of rows removed.
     */
    long deleteAllClientsNotNew()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result = database.delete("clients","code NOT LIKE ?",new String[]{"new%"});
        return result;
    }

    /**
     * Removes one article row by id; articles_bons lines that refer to its code remain.
     */
    long deleteArticle(Integer id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result = database.delete("articles","id=?",new String[]{id.toString()});
        return result;
    }

    /**
     * Deletes the bon's lines first and then the bon header; returns 0 whatever was deleted.
     */
    long deleteBon(Integer id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result =  0;
        database.delete("articles_bons","code_bon=?",new String[]{id.toString()});
        database.delete("bons","id=?",new String[]{id.toString()});
        return result;
    }

    /**
     * Deletes the client's bons and versements; their articles_bons lines are not touched. Returns
     * 0.
     */
    long deleteClientOperations(String code)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result =  0;
        database.delete("bons","code_client=?",new String[]{code});
        database.delete("versement","code_client=?",new String[]{code});
        return result;
    }

    /**
     * Deletes one versement by id and returns the number of rows removed.
     */
    long deleteVersement(Integer id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        long result = database.delete("versement","id=?",new String[]{id.toString()});
        return result;
    }



    /**
     * Empties clients; with AUTOINCREMENT, SQLite does not reuse old ids, so new rows continue
     * after the highest id ever used.
     */
    void deleteAllClients()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from clients");
    }

    /**
     * Empties the articles table.
     */
    void deleteAllArticles()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from articles");
    }

    /**
     * Empties the versement table.
     */
    void deleteAllVersements()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from versement");
    }

    /**
     * Empties bons; articles_bons lines are left in place.
     */
    void deleteAllBons()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from bons");
    }

    /**
     * Empties remise; the remise_article links are cleared separately by deleteAllRemisesArticles.
     */
    void deleteAllRemises()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from remise");
    }

    /**
     * Empties the vanne table.
     */
    void deleteAllVannes()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from vanne");
    }

    /**
     * True when any bon, any versement, or any client whose code starts with "new" exists; checks
     * run in that order and stop at the first table that has rows.
     */
    boolean verifyData()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor bons = database.query("bons",null,null,null,null,null,null);
        System.out.println(bons.toString());
        if(bons.getCount()>0)
        {
            bons.close();
            return true;
        }
        bons.close();
        Cursor versements = database.query("versement",null,null,null,null,null,null);
        System.out.println(versements.toString());
        if(versements.getCount()>0)
        {
            versements.close();
            return true;
        }
        versements.close();
        Cursor client = database.query("clients",null,"code LIKE ?",new String[]{"new%"},null,null,null);
        System.out.println(client.moveToFirst());
        if(client.getCount()>0)
        {
            client.close();
            return true;
        }
        client.close();
        return false;
    }

    /**
     * Empties remise_article.
     */
    public void deleteAllRemisesArticles() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from remise_article");
    }
    /**
     * Sets valide to 1 on the bon with this id, removing it from getClientOperationsNotValidated;
     * returns the number of rows updated.
     */
    long setValideBon(Integer id) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("valide",1);
        System.out.println("Updating bon to valide");
        return database.update("bons" , contentValues , "id=?" , new String[]{id.toString()});
    }
    /**
     * Sets valide to 1 on the versement with this id; returns the number of rows updated.
     */
    long setValideVersement(Integer id) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("valide",1);
        System.out.println("Updating versement to valide");
        return database.update("versement" , contentValues , "id=?" , new String[]{id.toString()});
    }
}
