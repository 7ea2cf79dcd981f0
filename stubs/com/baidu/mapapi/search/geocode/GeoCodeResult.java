package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu geocoder's answer to an address search, which the app never asks.
 */
public class GeoCodeResult {
}
