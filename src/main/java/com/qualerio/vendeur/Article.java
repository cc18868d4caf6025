/*
 * Article holds one product's data in plain fields: prices for three tariffs (price, price2,
 * price3), identifiers, designation, stock, units per package (nuc) and several flags. Each of the
 * three constructors fills a different set of fields. Any field a constructor skips keeps its
 * declared default, so callers must pick the constructor that matches the data they have. The
 * fields are package-private, so classes in this package read and write them directly as well as
 * through the getters and setters.
 */
package com.qualerio.vendeur;

public class Article {

    boolean remise=false,bg=false,suspondu=false;
    float new_price=0;
    boolean choice=false;
    String tarif="";
    public String getTarif() {
        return tarif;
    }

    public void setTarif(String tarif) {
        this.tarif = tarif;
    }

    String reference;

    /**
     * Fills the pricing and quantity fields (new_price, price_change, qav). nuc stays 1, stock
     * stays 0 and codeBares stays "".
     */
    public Article(float price, float new_price,boolean price_change, int id, String reference, String code, String designation, int qav, float price2, float price3) {
        this.price = price;
        this.new_price = new_price;
        this.price_change=price_change;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.qav = qav;
        this.price2=price2;
        this.price3=price3;
    }

    /**
     * Sets stock and nuc from the caller. codeBares stays "" and new_price stays 0.
     */
    public Article(float price, int id, String code, String designation, int nuc, int stock, String reference, float price2, float price3) {
        this.price = price;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.nuc = nuc;
        this.stock = stock;
        this.price2=price2;
        this.price3=price3;
    }

    /**
     * Same as the previous constructor, but it also sets codeBares.
     */
    public Article(float price, int id, String code, String designation, int nuc, int stock, String reference,String codeBares, float price2, float price3) {
        this.price = price;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.nuc = nuc;
        this.stock = stock;
        this.codeBares = codeBares;
        this.price2=price2;
        this.price3=price3;
    }

    float price;
    boolean price_change;
    int id;
    String code;
    String designation;
    /**
     * Stays 1 unless a constructor or setter changes it. ArticleAdapter divides stock by this
     * value and hides the package columns when it is 0.
     */
    int nuc=1;

    int stock;
   double tva=0;

    int qav=0;
    int ra=0;
    String codeBares="";
    float price2,price3;
    @Override
    public String toString() {
        // Covers only the identity, price and stock fields. price2, price3, tva, codeBares and the
        // flags are left out.
        return "Article{" +
                "price=" + price +
                ", id=" + id +
                ", reference='" + reference + '\'' +
                ", code='" + code + '\'' +
                ", designation='" + designation + '\'' +
                ", nuc=" + nuc +
                ", stock=" + stock +
                '}';
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public int getNuc() {
        return nuc;
    }

    public void setNuc(int nuc) {
        this.nuc = nuc;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
