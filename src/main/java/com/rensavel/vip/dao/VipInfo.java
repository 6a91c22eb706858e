/*
 * Holds one VIP_INFO row as a mutable object with eleven fields. VipInfoDao reads the getters when
 * binding statements and fills the object through the constructor or setters when loading.
 */
package com.rensavel.vip.dao;

public class VipInfo {

    /**
     * Null for an object not yet inserted; VipInfoDao sets it to the row id after an insert.
     */
    private Long id;
    private String kahao;
    private String name;
    private String sex;
    private String avatar;
    /**
     * Kept as a String, so the stored text comes back as given with no numeric parsing; arithmetic
     * on it needs an explicit conversion.
     */
    private String balance;
    private String addtime;
    /**
     * Its column name, ALL_CHU_ZHI, splits the field name at each capital.
     */
    private String allChuZhi;
    private String allXiaoFei;
    private String vipid;
    /**
     * Unlike addtime, which is a String, this is a Date that VipInfoDao stores as epoch
     * milliseconds.
     */
    private java.util.Date date;

    public VipInfo() {
    }

    /**
     * Parameter order mirrors the VIP_INFO columns; VipInfoDao.readEntity calls this constructor
     * with cursor values in that order.
     */
    public VipInfo(Long id, String kahao, String name, String sex, String avatar, String balance, String addtime, String allChuZhi, String allXiaoFei, String vipid, java.util.Date date) {
        this.id = id;
        this.kahao = kahao;
        this.name = name;
        this.sex = sex;
        this.avatar = avatar;
        this.balance = balance;
        this.addtime = addtime;
        this.allChuZhi = allChuZhi;
        this.allXiaoFei = allXiaoFei;
        this.vipid = vipid;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKahao() {
        return kahao;
    }

    public void setKahao(String kahao) {
        this.kahao = kahao;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAllChuZhi() {
        return allChuZhi;
    }

    public void setAllChuZhi(String allChuZhi) {
        this.allChuZhi = allChuZhi;
    }

    public String getAllXiaoFei() {
        return allXiaoFei;
    }

    public void setAllXiaoFei(String allXiaoFei) {
        this.allXiaoFei = allXiaoFei;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
