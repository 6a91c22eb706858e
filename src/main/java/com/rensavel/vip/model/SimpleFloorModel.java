/*
 * Plain data holder with seven text fields and one boolean flag, read and written only through its
 * accessors.
 */
package com.rensavel.vip.model;

/**
 * 问答某一楼的内容
 */
public class SimpleFloorModel {

	/**
	 * All strings start empty rather than null, so callers can call length() or concatenate on a
	 * fresh instance; a setter given null still stores null.
	 */
	private String id = "";
	private String kahao_from = "";
	private String kahao_to = "";
	private String message = "";
	private String name_from = "";
	private String name_to = "";
	private String time = "";
	/**
	 * isTmp defaults to false and changes only through setTmp. Its accessors follow the boolean
	 * naming pattern isTmp() and setTmp().
	 */
	private boolean isTmp = false;
	
	public boolean isTmp() {
		return isTmp;
	}
	public void setTmp(boolean isTmp) {
		this.isTmp = isTmp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getKahao_from() {
		return kahao_from;
	}
	public void setKahao_from(String kahao_from) {
		this.kahao_from = kahao_from;
	}
	public String getKahao_to() {
		return kahao_to;
	}
	public void setKahao_to(String kahao_to) {
		this.kahao_to = kahao_to;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getName_from() {
		return name_from;
	}
	public void setName_from(String name_from) {
		this.name_from = name_from;
	}
	public String getName_to() {
		return name_to;
	}
	public void setName_to(String name_to) {
		this.name_to = name_to;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
