package com.qualerio.vendeur;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a versement sent to the server during a sync. position is set after construction, as
 * latitude "A" longitude.
 */
public class Versement implements Serializable {
    @SerializedName("vendeur")
    String vendeur;
    @SerializedName("client")
    String client;
    @SerializedName("total")
    float total;
    @SerializedName("date")
    String date;
    @SerializedName("entreprise")
    String entreprise;
    @SerializedName("position")
    String position;

    public Versement(String vendeur, String client, float total, String date, String entreprise) {
        this.vendeur = vendeur;
        this.client = client;
        this.total = total;
        this.date = date;
        this.entreprise = entreprise;
    }
}
