/*
 * Plain holder for one offer's six text fields, set and read through accessors with no parsing or
 * checks.
 */
package com.rensavel.vip.model;

/**
 * 某个会员的某种优惠
 */
public class SaleYouHui {

	/**
	 * No field is initialised, so each getter returns null until its setter is called. Nothing in
	 * this class builds it from JSON, so callers fill it field by field.
	 */
	private String title;
	private String content;
	private String duixiang;
	private String fangshi;
	private String datetime;
	private String paixu;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDuixiang() {
		return duixiang;
	}
	public void setDuixiang(String duixiang) {
		this.duixiang = duixiang;
	}
	public String getFangshi() {
		return fangshi;
	}
	public void setFangshi(String fangshi) {
		this.fangshi = fangshi;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getPaixu() {
		return paixu;
	}
	public void setPaixu(String paixu) {
		this.paixu = paixu;
	}
	
	
}
