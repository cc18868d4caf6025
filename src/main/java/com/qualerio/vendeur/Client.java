/*
 * Client holds one customer's record in mostly public fields: identity, contact data, balance
 * (solde), tariff type and position, plus flags for visit, suspension and whether an operation was
 * done. The two constructors differ only in whether they set position and type_client. Every other
 * field keeps its declared default until a caller assigns it.
 */
package com.qualerio.vendeur;

public class Client {
    public String vanne;
    String type_client;
    public String entreprise;
    public String vendeur;
    float distance_v;
    boolean suspondu=false;

    /**
     * Leaves type_client, vanne, entreprise and vendeur null and keeps position as the text
     * "null". Code that calls equals on type_client must allow for a null value here.
     */
    public Client(int id, String name, String code, String address, String phone, String ville, float solde) {
        this.id=id;
        this.solde=solde;
        this.name = name;
        this.code = code;
        this.address = address;
        this.phone = phone;
        this.ville = ville;
    }
    /**
     * Same as the first constructor, but it also stores position and type_client exactly as given.
     */
    public Client(int id, String name, String code, String address, String phone, String ville, float solde,String position,String type_client) {
        this.id=id;
        this.solde=solde;
        this.name = name;
        this.code = code;
        this.address = address;
        this.phone = phone;
        this.ville = ville;
        this.position=position;
        this.type_client=type_client;
    }
    public float getSolde() {
        return solde;
    }

    public void setSolde(float solde) {
        this.solde = solde;
    }

    public int id;
    public float solde;

    public String name;
    boolean visit=false;
    public String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String address;
    public String phone;
    public String ville;


    public int use_tva;




    @Override
    public String toString() {
        // Includes every field except use_tva and tourne.
        return "Client{" +
                "vanne='" + vanne + '\'' +
                ", name='" + name + '\'' +
                ", type_client='" + type_client + '\'' +
                ", code='" + code + '\'' +
                ", entreprise='" + entreprise + '\'' +
                ", vendeur='" + vendeur + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", ville='" + ville + '\'' +
                ", solde=" + solde +
                ", distance_v=" + distance_v +
                ", id=" + id +
                ", visit=" + visit +
                ", suspondu=" + suspondu +
                ", op_effectue=" + op_effectue +
                ", position='" + position + '\'' +
                '}';
    }

    boolean op_effectue=false;
    /**
     * The default is the four-letter text "null", not a null reference. A check for null does not
     * catch a client built with the first constructor, but comparing against "null" does.
     */
    String position="null";
   public int tourne=1;
}
