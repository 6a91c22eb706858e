/*
 * Holds one bill record as plain mutable fields and is the entity class that DaoSession registers
 * with BillInfoDao. The constructors leave unset fields null, and the accessors read and write
 * fields directly without checks or conversion.
 */
package com.rensavel.vip.dao;

public class BillInfo {

    /**
     * Boxed, so a record can exist with no id; the one-argument constructor sets only this field.
     */
    private Long id;
    private String billid;
    private String account;
    private String companyname;
    private String logourl;
    private String tradetype;
    private String billtype;
    /**
     * Kept as text, so any arithmetic needs the caller to parse it first.
     */
    private String money;
    /**
     * pdate and tdate are strings set independently of the Date field below; nothing here keeps
     * them in step.
     */
    private String pdate;
    private String tdate;
    /**
     * A string, not a boolean; no allowed values are enforced here.
     */
    private String isdatevisible;
    private java.util.Date date;

    public BillInfo() {
    }

    public BillInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments map to fields in declaration order, so swapping two adjacent String parameters
     * compiles but stores them in the wrong fields.
     */
    public BillInfo(Long id, String billid, String account, String companyname, String logourl, String tradetype, String billtype, String money, String pdate, String tdate, String isdatevisible, java.util.Date date) {
        this.id = id;
        this.billid = billid;
        this.account = account;
        this.companyname = companyname;
        this.logourl = logourl;
        this.tradetype = tradetype;
        this.billtype = billtype;
        this.money = money;
        this.pdate = pdate;
        this.tdate = tdate;
        this.isdatevisible = isdatevisible;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public String getTradetype() {
        return tradetype;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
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
     * Stores the given Date by reference, so later changes to that object show through getDate.
     */
    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
