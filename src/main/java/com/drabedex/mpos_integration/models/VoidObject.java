/*
 * Plain holder of one listed sale's amount, auth code, date, time, RRN and tip as strings, filled
 * through setters and read by VoidTransactionAdapter to fill a row.
 */
package com.drabedex.mpos_integration.models;

/**
 * One sale of the card, as getSaleTxn lists it for a void.
 */
public class VoidObject {
    /**
     * Kept as text with no parsing, so a row shows e.g. 250.00 exactly as the sale list gave it.
     */
    private String amnt;
    private String authcode;
    private String date;
    private String time;
    private String rrn;
    private String tip;

    public String getAmnt() {
        return amnt;
    }

    public void setAmnt(String amnt) {
        this.amnt = amnt;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
