/*
 * Groups one delivery note for Gson: its articles, client, seller, company, date, total and two
 * discount values. The @SerializedName keys set the JSON names, so remise_v is read and written as
 * "remise_value".
 */
package com.qualerio.vendeur;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BonLivraison implements Serializable {
    @SerializedName("articles")
    ArrayList<Article> articles;
    @SerializedName("date")
    String date;
    @SerializedName("client")
    String client;

    @SerializedName("total")
    float total;
    @SerializedName("remise_value")
    float remise_v;
    @SerializedName("remise")
    float remise;
    @SerializedName("entreprise")
    String entreprise;

    @SerializedName("vendeur")
    String vendeur;
    @SerializedName("position")
    String position;

    /**
     * position is never set here, so it stays null until a caller assigns it.
     */
    public BonLivraison(ArrayList<Article> articles, String vendeur,String client, float remise_v, float remise, String date,String entreprise,float total) {
        this.articles = articles;
        this.vendeur=vendeur;
        this.client = client;
        this.remise_v = remise_v;
        this.date = date;
        this.entreprise=entreprise;
        this.remise =remise;
        this.total=total;
    }
}
