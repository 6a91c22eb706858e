/*
 * Stand-in for LocationData of the Baidu map SDK (com.baidu.mapapi.map): the position that
 * MyLocationOverlay marks (degrees; accuracy in metres; direction in degrees).
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
