/*
 * Holds the fields of a login reply: identity and token, enterprise name and status flags, role,
 * currency, and per-user flags for three price tiers, modify, can_switch and tva. It has no logic
 * beyond getters and setters, so callers read each value directly. Defaults apply to any field
 * never set: currency "DA", can_switch and tva false, current_mode 0, other booleans false, role
 * 0, strings null.
 */
package com.qualerio.vendeur;

public class LoginResult {
    /**
     * Strings stay null until set, so their getters return null and toString prints, for example,
     * name='null'.
     */
    private String name,username,_id,token,entreprise;

    /**
     * Starts as "DA" so getCurrency returns it when no currency is set.
     */
    private String currency="DA";
    private boolean active,entreprise_active,entreprise_expired,view_tarif1,view_tarif2,view_tarif3,modify;
    private int role;
    /**
     * Package-private with no getter or setter, so only code in this package reads or writes it
     * directly.
     */
    int current_mode=0;
    private boolean can_switch=false;
    private boolean tva=false;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isCan_switch() {
        return can_switch;
    }

    public void setCan_switch(boolean can_switch) {
        this.can_switch = can_switch;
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

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    @Override
    public String toString() {
        // Lists the identity, token, enterprise and status fields only; currency, the tarif flags,
        // modify, can_switch, tva and current_mode are left out.
        return "LoginResult{" +
                "name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", _id='" + _id + '\'' +
                ", token='" + token + '\'' +
                ", entreprise='" + entreprise + '\'' +
                ", active=" + active +
                ", role=" + role +
                ", entreprise_active="+entreprise_active+
                ", entreprise_expired="+entreprise_expired+
                '}';
    }

    /**
     * role is a plain int defaulting to 0; no range is checked when it is set.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEntreprise() {
        return entreprise;
    }

    public void setEntreprise(String entreprise) {
        this.entreprise = entreprise;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEntreprise_active() {
        return entreprise_active;
    }

    public void setEntreprise_active(boolean entreprise_active) {
        this.entreprise_active = entreprise_active;
    }

    public boolean isEntreprise_expired() {
        return entreprise_expired;
    }

    public void setEntreprise_expired(boolean entreprise_expired) {
        this.entreprise_expired = entreprise_expired;
    }
}
