/*
 * Holds one post of a theme's list as strings with getters and setters. Nothing is parsed or
 * checked, and an unset field stays null.
 */
package com.rensavel.vip.model;

/**
 * 主题下的帖子 (filled by JsonParseUtils.parseTieziListInfo). icon is a comma list of badge names.
 */
public class TieziModel {

	private String id;
	private String title;
	private String username;
	private String time;
	/**
	 * replynum is text, so counting with it needs parsing.
	 */
	private String replynum;
	/**
	 * Kept whole; splitting it on commas is left to the reader.
	 */
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplynum() {
		return replynum;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
