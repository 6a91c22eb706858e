/*
 * Stand-in for MapPoi of the Baidu map SDK (com.baidu.mapapi.map): a point of interest tapped on the
 * map. The stand-in map shows none, so none is ever made.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
