// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served by any
// registry here): an image for a map marker. No map is drawn here; the code only holds the type.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
