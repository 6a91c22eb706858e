/*
 * Holds one row of the community home list as plain strings with getters and setters. Nothing is
 * parsed or checked, and a field never set stays null.
 */
package com.rensavel.vip.model;

/**
 * 社区首页的一行: a post ("MAIN_NOTE", description holds the community name), a theme
 * ("MAIN_COMMUNITY") or one of the header/footer rows the community home adds by type.
 */
public class CommunityMainData {

	private String type;
	private String id;
	private String title;
	private String description;
	/**
	 * time is stored as the string given, with no format enforced.
	 */
	private String time;
	/**
	 * Held as text like every other field, so a reader that needs a number must parse it and
	 * handle null.
	 */
	private String replynum;
	private String avatar;
	private String newnotenum;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNewnotenum() {
		return newnotenum;
	}

	public void setNewnotenum(String newnotenum) {
		this.newnotenum = newnotenum;
	}

}
