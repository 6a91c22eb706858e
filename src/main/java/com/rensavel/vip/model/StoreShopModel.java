/*
 * Holds one shop of a shop list as strings with getters and setters. Nothing here parses or checks
 * a value, and an unset field stays null.
 */
package com.rensavel.vip.model;

/**
 * 商家列表项 (filled by JsonParseUtils.parseStoreShopListInfo). x is the longitude, y the
 * latitude.
 */
public class StoreShopModel {

	private String id;
	private String companyname;
	private String logo;
	private String cate;
	private String quanid;
	/**
	 * distance is text as received; this class does no distance math.
	 */
	private String distance;
	/**
	 * pingjiaxing is kept as text, so a star display must parse it.
	 */
	private String pingjiaxing;
	private String pingjianum;
	private String paycode;
	/**
	 * zhekou is kept as text, so any numeric use must parse it.
	 */
	private String zhekou;
	/**
	 * The coordinates stay strings; a map or distance reader must parse them and handle null.
	 */
	private String x;
	private String y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getQuanid() {
		return quanid;
	}

	public void setQuanid(String quanid) {
		this.quanid = quanid;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPingjiaxing() {
		return pingjiaxing;
	}

	public void setPingjiaxing(String pingjiaxing) {
		this.pingjiaxing = pingjiaxing;
	}

	public void setPingjianum(String pingjianum) {
		this.pingjianum = pingjianum;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getZhekou() {
		return zhekou;
	}

	public void setZhekou(String zhekou) {
		this.zhekou = zhekou;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

}
