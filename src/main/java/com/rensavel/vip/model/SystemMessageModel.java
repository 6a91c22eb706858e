/*
 * Holds one system message as five strings with getters and setters. Nothing is parsed or checked,
 * and an unset field stays null.
 */
package com.rensavel.vip.model;

/**
 * 系统消息 (filled by JsonParseUtils.parseSystemDataListInfo). utype tells what url opens.
 */
public class SystemMessageModel {

	private String id;
	private String content;
	private String url;
	private String utype;
	/**
	 * timestamp is kept as text, so a reader that formats it must parse it.
	 */
	private String timestamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
