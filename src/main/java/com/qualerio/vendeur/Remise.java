/*
 * Value object pairing a float pers with a colisage threshold, an optional colisage_max and a
 * tarif label, plus a numeric id and a string _id.
 */
package com.qualerio.vendeur;

public class Remise {
    int id = 0;
    float pers = 0;
    int colisage = 0;
    int colisage_max = 0;
    String tarif = "";
    String _id = "";

    /**
     * Sets only pers, colisage and tarif. id and colisage_max stay 0, and _id stays empty until
     * assigned.
     */
    public Remise(float pers, int colisage, String tarif) {
        this.pers = pers;
        this.colisage = colisage;
        this.tarif = tarif;
    }

    public int getColisage_max() {
        return colisage_max;
    }

    public void setColisage_max(int colisage_max) {
        this.colisage_max = colisage_max;
    }

    public String getTarif() {
        return tarif;
    }

    /**
     * Lists all six fields, both identifiers included.
     */
    @Override
    public String toString() {
        return "Remise{" +
                "id=" + id +
                ", pers=" + pers +
                ", colisage=" + colisage +
                ", colisage_max=" + colisage_max +
                ", tarif='" + tarif + '\'' +
                ", _id='" + _id + '\'' +
                '}';
    }

    public void setTarif(String tarif) {
        this.tarif = tarif;
    }

    public float getPers() {
        return pers;
    }

    public void setPers(float pers) {
        this.pers = pers;
    }

    public int getColisage() {
        return colisage;
    }

    public void setColisage(int colisage) {
        this.colisage = colisage;
    }
}
