/*
 * Holds one record with an account, title, expiry and consumed flag as plain mutable fields, and
 * is the entity class DaoSession registers with QuanInfoDao. Every value except id and date is a
 * String, so parsing and validation are left to callers.
 */
package com.rensavel.vip.dao;

public class QuanInfo {

    private Long id;
    private String quanid;
    private String account;
    private String title;
    private String expiretime;
    /**
     * Capitalized, unlike the other fields; its accessors are still getTimestamp and setTimestamp.
     */
    private String Timestamp;
    /**
     * Stored as text rather than a boolean, so no allowed values are enforced.
     */
    private String isconsume;
    private String isdatevisible;
    private java.util.Date date;

    public QuanInfo() {
    }

    public QuanInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in declaration order; adjacent String parameters can be swapped
     * without a compile error.
     */
    public QuanInfo(Long id, String quanid, String account, String title, String expiretime, String Timestamp, String isconsume, String isdatevisible, java.util.Date date) {
        this.id = id;
        this.quanid = quanid;
        this.account = account;
        this.title = title;
        this.expiretime = expiretime;
        this.Timestamp = Timestamp;
        this.isconsume = isconsume;
        this.isdatevisible = isdatevisible;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuanid() {
        return quanid;
    }

    public void setQuanid(String quanid) {
        this.quanid = quanid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getIsconsume() {
        return isconsume;
    }

    public void setIsconsume(String isconsume) {
        this.isconsume = isconsume;
    }

    public String getIsdatevisible() {
        return isdatevisible;
    }

    public void setIsdatevisible(String isdatevisible) {
        this.isdatevisible = isdatevisible;
    }

    public java.util.Date getDate() {
        return date;
    }

    /**
     * Keeps the caller's Date by reference, so mutating it later changes this record.
     */
    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
