/*
 * Stand-in for Overlay of the Baidu map SDK (com.baidu.mapapi.map): the base of what MapView.getOverlays()
 * holds.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
