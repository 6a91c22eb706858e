/*
 * Stand-in for ItemizedOverlay of the Baidu map SDK (com.baidu.mapapi.map): a layer of markers kept in
 * the order they were added. A tap on a marker comes to onTap(index); the stand-in map draws nothing,
 * so only a caller of onTap makes one.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
