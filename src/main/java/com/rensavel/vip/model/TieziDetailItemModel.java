/*
 * Holds one floor of a post as strings with getters and setters. Nothing here parses, scales or
 * checks a value, and an unset field stays null.
 */
package com.rensavel.vip.model;

/**
 * 帖子的一楼 (filled by JsonParseUtils.parseTieziDetailListInfo). picUrl/picW/picH come from
 * the nested "picarray"; lz_kahao is the post author's card number, set by the detail screen.
 */
public class TieziDetailItemModel {

	private String id;
	private String message;
	private String kahao;
	private String username;
	private String avatar;
	/**
	 * time is stored as received, with no format applied.
	 */
	private String time;
	/**
	 * position is kept as text, like replynum, with no range enforced.
	 */
	private String position;
	private String replynum;
	private String picUrl;
	/**
	 * Width and height are kept as text, so sizing an image needs them parsed first; when unset
	 * they are null.
	 */
	private String picW;
	private String picH;
	/**
	 * Held beside kahao, so both card numbers are at hand on one floor.
	 */
	private String lz_kahao;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getKahao() {
		return kahao;
	}

	public void setKahao(String kahao) {
		this.kahao = kahao;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getReplynum() {
		return replynum;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicW() {
		return picW;
	}

	public void setPicW(String picW) {
		this.picW = picW;
	}

	public String getPicH() {
		return picH;
	}

	public void setPicH(String picH) {
		this.picH = picH;
	}

	public String getLz_kahao() {
		return lz_kahao;
	}

	public void setLz_kahao(String lz_kahao) {
		this.lz_kahao = lz_kahao;
	}

}
