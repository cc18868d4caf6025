package com.qualerio.vendeur;

/**
 * A vanne as stored in the vanne table: its code and its designation.
 */
public class Vanne {
    String code;
    String desg;

    public Vanne(String code, String desg) {
        this.code = code;
        this.desg = desg;
    }

    public String getCode() {
        return code;
    }

    public String getDesg() {
        return desg;
    }
}
