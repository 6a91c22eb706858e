/*
 * Holds one row of CITY_INFO as a mutable object that CityInfoDao fills from a cursor and reads
 * when binding statements; it has the same fields as CateInfo plus sortLetters.
 */
package com.rensavel.vip.dao;

public class CityInfo {

    /**
     * Null before insertion; CityInfoDao writes the SQLite row id back after an insert.
     */
    private Long id;
    /**
     * Not unique in the table, so several saved rows can carry the same value.
     */
    private String cid;
    private String name;
    private String pid;
    private String level;
    private String paixu;
    /**
     * Persisted in the SORT_LETTERS text column, seventh of eight.
     */
    private String sortLetters;
    private java.util.Date date;

    public CityInfo() {
    }

    /**
     * Arguments are in column order; CityInfoDao.readEntity passes cursor values positionally, so
     * reordering them here breaks loading.
     */
    public CityInfo(Long id, String cid, String name, String pid, String level, String paixu, String sortLetters, java.util.Date date) {
        this.id = id;
        this.cid = cid;
        this.name = name;
        this.pid = pid;
        this.level = level;
        this.paixu = paixu;
        this.sortLetters = sortLetters;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPaixu() {
        return paixu;
    }

    public void setPaixu(String paixu) {
        this.paixu = paixu;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
