/*
 * Stand-in for the AMap navigation SDK: type of an AMapNaviListener argument; the stand-in never
 * makes one.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
