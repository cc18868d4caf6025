package com.qualerio.vendeur;

/**
 * One line of a client's history: a versement (type 0) or a bon (type 1). emi is the device
 * address stored with a bon; remise, remise_v and valide are filled by the bon queries only.
 */
public class Operation {
    int type;
    float total;
    String code_client;
    int id;
    String date;
    String name;
    String emi;
    float remise = 0;
    float remise_v = 0;
    int valide = 0;

    public Operation(int type, float total, String code_client, int id, String date, String name) {
        this.type = type;
        this.total = total;
        this.code_client = code_client;
        this.id = id;
        this.date = date;
        this.name = name;
    }

    public Operation(int type, float total, String code_client, int id, String date, String name, String emi) {
        this(type, total, code_client, id, date, name);
        this.emi = emi;
    }

    public int getType() {
        return type;
    }

    public float getTotal() {
        return total;
    }

    public String getCode_client() {
        return code_client;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getEmi() {
        return emi;
    }
}
