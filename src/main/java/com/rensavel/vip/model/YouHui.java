/*
 * Stores three strings for one offer with plain getters and setters; nothing here parses, checks
 * or converts them.
 */
package com.rensavel.vip.model;

/**
 * 充值优惠
 */
public class YouHui {
	
	private String chong;
	private String  huode;
	private String  shuoming;
	
	
	public String getChong() {
		return chong;
	}
	public void setChong(String chong) {
		this.chong = chong;
	}
	public String getHuode() {
		return huode;
	}
	public void setHuode(String huode) {
		this.huode = huode;
	}
	public String getShuoming() {
		return shuoming;
	}
	public void setShuoming(String shuoming) {
		this.shuoming = shuoming;
	}
}
