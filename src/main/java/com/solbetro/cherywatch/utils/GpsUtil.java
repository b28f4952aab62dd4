/*
 * Converts a WGS-84 GPS position to GCJ-02 with the AMap CoordinateConverter, returning the
 * unconverted point if conversion throws.
 */
package com.solbetro.cherywatch.utils;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

public class GpsUtil {
	public static DPoint gps84Togcj02(Context context, double lati, double longi) {
		DPoint point = new DPoint(lati, longi);
		try {
			CoordinateConverter converter = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS);
			// point待转换坐标
			converter.coord(point);
			point = converter.convert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;
	}

}
