/*
 * Holds one community message as strings with getters and setters only. Nothing here parses or
 * checks a value, and an unset field stays null.
 */
package com.rensavel.vip.model;

/**
 * 社区消息 (filled by JsonParseUtils.parseShequMessageListInfo). mycontenttype "1" is a reply
 * to my post, otherwise a reply to my floor.
 */
public class ShequMessage {

	private String id;
	/**
	 * time is held as the string received, with no format applied.
	 */
	private String time;
	private String username;
	private String avatar;
	private String content;
	private String mycontenttype;
	private String mycontent;
	/**
	 * tiezi_id and floor are kept as text, so any numeric use must parse them.
	 */
	private String tiezi_id;
	private String floor;
	private String lz_kahao;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMycontenttype() {
		return mycontenttype;
	}

	public void setMycontenttype(String mycontenttype) {
		this.mycontenttype = mycontenttype;
	}

	public String getMycontent() {
		return mycontent;
	}

	public void setMycontent(String mycontent) {
		this.mycontent = mycontent;
	}

	public String getTiezi_id() {
		return tiezi_id;
	}

	public void setTiezi_id(String tiezi_id) {
		this.tiezi_id = tiezi_id;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getLz_kahao() {
		return lz_kahao;
	}

	public void setLz_kahao(String lz_kahao) {
		this.lz_kahao = lz_kahao;
	}

}
