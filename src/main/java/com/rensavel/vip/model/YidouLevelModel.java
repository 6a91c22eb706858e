/*
 * Pairs a selectable option's yidou amount, money and description strings with the CheckBox,
 * TextView and LinearLayout that display it, plus a selection flag. UI code can then reach an
 * option's data and its widgets through one object. The class has only getters and setters, so
 * changing a field does not update any view.
 */
package com.rensavel.vip.model;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YidouLevelModel {
	private String yidou;
	private String money;
	/**
	 * The flag is a boxed Boolean, so it is null until set, and unboxing it before then throws
	 * NullPointerException.
	 */
	private Boolean isCheck;//是否已选择
	private CheckBox checkBox;//选择框
	private TextView descriptionTextView;//描述
	private LinearLayout llParent;
	private String description;
	
	
	public LinearLayout getLlParent() {
		return llParent;
	}
	public void setLlParent(LinearLayout llParent) {
		this.llParent = llParent;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public TextView getDescriptionTextView() {
		return descriptionTextView;
	}
	public void setDescriptionTextView(TextView descriptionTextView) {
		this.descriptionTextView = descriptionTextView;
	}
	public CheckBox getCheckBox() {
		return checkBox;
	}
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	public String getYidou() {
		return yidou;
	}
	public void setYidou(String yidou) {
		this.yidou = yidou;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public Boolean getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
