/*
 * Data holder for an id, a date, a tour number dtourne and an index, with contact and enterprise
 * details, currency and TVA settings, and flags for tariff visibility and mode switching. Field
 * defaults such as currency "DA" and false flags stand when a value is never set.
 */
package com.qualerio.vendeur;

public class ResponseNode {
    String id;
    int dtourne;
    int index = 0;
    String date;
    /**
     * The same "DA" default that the adapters fall back to when no currency is stored.
     */
    String currency = "DA";
    private boolean can_switch = false;
    int ts = 0;
    int tv = 0;
    String phone = "";
    String address = "";
    String ent_name = "";
    String ent_type = "";
    /**
     * The private flags are reached only through the getters and setters below, while the
     * package-private fields are read and written directly.
     */
    private boolean view_tarif1;
    private boolean tva = false;



    private boolean view_tarif2;
    private boolean view_tarif3;
    int current_mode = 0;

    public boolean isCan_switch() {
        return can_switch;
    }

    public void setCan_switch(boolean can_switch) {
        this.can_switch = can_switch;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isTva() {
        return tva;
    }

    public void setTva(boolean tva) {
        this.tva = tva;
    }

    public boolean isView_tarif1() {
        return view_tarif1;
    }

    public void setView_tarif1(boolean view_tarif1) {
        this.view_tarif1 = view_tarif1;
    }

    public boolean isView_tarif2() {
        return view_tarif2;
    }

    public void setView_tarif2(boolean view_tarif2) {
        this.view_tarif2 = view_tarif2;
    }

    public boolean isView_tarif3() {
        return view_tarif3;
    }

    public void setView_tarif3(boolean view_tarif3) {
        this.view_tarif3 = view_tarif3;
    }

    /**
     * Prints every field except current_mode, which also has no getter or setter.
     */
    @Override
    public String toString() {
        return "ResponseNode{" +
                "id='" + id + '\'' +
                ", dtourne=" + dtourne +
                ", index=" + index +
                ", date='" + date + '\'' +
                ", currency='" + currency + '\'' +
                ", can_switch=" + can_switch +
                ", ts=" + ts +
                ", tv=" + tv +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", ent_name='" + ent_name + '\'' +
                ", ent_type='" + ent_type + '\'' +
                ", view_tarif1=" + view_tarif1 +
                ", tva=" + tva +
                ", view_tarif2=" + view_tarif2 +
                ", view_tarif3=" + view_tarif3 +
                '}';
    }
}
