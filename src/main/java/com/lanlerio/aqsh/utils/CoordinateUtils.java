/*
 * Map helpers: a flat-earth distance estimate, inflation of marker views for map and trail
 * displays, and conversion between WGS-84 and GCJ-02 coordinates. Both conversions share
 * transformLatitude, transformLongitude and the ellipsoid constants to compute one offset in
 * degrees, added going to GCJ-02 and subtracted coming back, and points outside the isOutOfChina
 * box pass through unchanged.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.map.icon.MapUtils;

public class CoordinateUtils {
	public static double PI = 3.14159265358979324;
	/**
	 * Semi-major axis in metres and first eccentricity squared used by the offset formulas.
	 */
	public static double EARTH_RADIUS = 6378245.0;
	public static double ECCENTRICITY_SQ = 0.00669342162296594323;

	/**
	 * Equirectangular estimate at 111319.5 m per degree, with the longitude difference scaled by
	 * the cosine of the mean latitude, since 114.6 ≈ 2 × 57.3 turns the latitude sum into the mean
	 * in radians. Points one degree of latitude apart on one meridian give 111319.5 m.
	 */
	public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double deltaLng = (lng2 - lng1) * 111319.5 * Math.cos((lat2 + lat1) / 114.6);
		double deltaLat = (lat2 - lat1) * 111319.5;
		return Math.sqrt(deltaLng * deltaLng + deltaLat * deltaLat);
	}

	public static View createTrailMarkerTip(Context context, String title, int iconResId, int titleColorResId) {
		View markerView = View.inflate(context, R.layout.view_trail_marker_tip, null);
		markerView.findViewById(R.id.view_trail_marker_icon).setBackgroundResource(iconResId);
		TextView titleTextView = (TextView)markerView.findViewById(R.id.view_trail_marker_title);
		// A null or empty title hides the title view so only the icon shows.
		if (TextUtils.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
			titleTextView.setTextColor(titleColorResId);
		}

		return markerView;
	}

	public static View createMapMarker(Context context, String title, boolean isGoogle, int locationType) {
		View markerView = LayoutInflater.from(context).inflate(R.layout.alternate_google_map_create_marker, null);
		TextView labelTextView = (TextView) markerView.findViewById(R.id.label);
		ImageView backgroundImageView = (ImageView) markerView.findViewById(R.id.background);
		if (TextUtils.isEmpty(title)) {
			labelTextView.setVisibility(View.GONE);
		} else {
			// The label's enabled state follows isGoogle; a null or empty title hides the label
			// instead.
			if (isGoogle) {
				labelTextView.setEnabled(true);
			} else {
				labelTextView.setEnabled(false);
			}
			labelTextView.setText(title);
		}

		// 1 and 2 pick the GPS and LBS icons; any other value, including 0 or negatives, falls
		// back to the Wi-Fi icon.
		switch (locationType) {
			case 1:
				backgroundImageView.setImageResource(R.drawable.map_icon_gps_location);
				break;
			case 2:
				backgroundImageView.setImageResource(R.drawable.map_icon_lbs_location);
				break;
			default:
				backgroundImageView.setImageResource(R.drawable.map_icon_wifi_location);
		}
		return markerView;
	}

	/**
	 * Subtracts the offset evaluated at the input point itself rather than at the unknown WGS-84
	 * point, so the result is an approximate inverse of wgs84ToGcj02.
	 */
	public static double[] gcj02ToWgs84(double latitude, double longitude) {
		if (isOutOfChina(latitude, longitude)) {
			return new double[]{latitude, longitude};
		} else {
			// The offset formulas work relative to 105°E, 35°N.
			double adjustedLongitude = longitude - 105.0;
			double adjustedLatitude = latitude - 35.0;
			double latOffset = transformLatitude(adjustedLongitude, adjustedLatitude);
			double lngOffset = transformLongitude(adjustedLongitude, adjustedLatitude);
			// magic is 1 - e² sin²φ; the two divisors are the meridian radius a(1 - e²)/magic^1.5
			// and the parallel radius a/√magic × cos φ, each times π/180, turning the metre-scale
			// offsets into degrees.
			double radLat = latitude / 180.0 * PI;
			double sinLat = Math.sin(radLat);
			double magic = 1.0 - ECCENTRICITY_SQ * sinLat * sinLat;
			double sqrtMagic = Math.sqrt(magic);
			latOffset = latOffset * 180.0 / (EARTH_RADIUS * (1.0 - ECCENTRICITY_SQ) / (magic * sqrtMagic) * PI);
			lngOffset = lngOffset * 180.0 / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * PI);
			return new double[]{latitude - latOffset, longitude - lngOffset};
		}
	}

	public static double[] getPositionCoords(Context context, DevicePosition position) {
		// Positions with datatype 1 go through MapUtils.toCoordinates from lat/lng; any other type
		// returns the stored lat_co/lng_co pair as is.
		if (position.datatype != 1) {
			return new double[]{position.lat_co, position.lng_co};
		} else {
			double[] coords = MapUtils.toCoordinates(context, position.lat, position.lng);
			return coords;
		}
	}

	public static double[] wgs84ToGcj02(double latitude, double longitude) {
		if (isOutOfChina(latitude, longitude)) {
			return new double[]{latitude, longitude};
		} else {
			double adjustedLongitude = longitude - 105.0;
			double adjustedLatitude = latitude - 35.0;
			double latOffset = transformLatitude(adjustedLongitude, adjustedLatitude);
			double lngOffset = transformLongitude(adjustedLongitude, adjustedLatitude);
			double radLat = latitude / 180.0 * PI;
			double sinLat = Math.sin(radLat);
			double magic = 1.0 - ECCENTRICITY_SQ * sinLat * sinLat;
			double sqrtMagic = Math.sqrt(magic);
			latOffset = latOffset * 180.0 / (EARTH_RADIUS * (1.0 - ECCENTRICITY_SQ) / (magic * sqrtMagic) * PI);
			lngOffset = lngOffset * 180.0 / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * PI);
			return new double[]{latitude + latOffset, longitude + lngOffset};
		}
	}

	/**
	 * Polynomial plus sine terms of the offsets from the reference point; transformLongitude has
	 * the same shape with its own coefficients.
	 */
	private static double transformLatitude(double longitude, double latitude) {
		double result = -100.0 + 2.0 * longitude + 3.0 * latitude + 0.2 * latitude * latitude + 0.1 * longitude * latitude + 0.2 * Math.sqrt(Math.abs(longitude));
		result += (20.0 * Math.sin(6.0 * longitude * PI) + 20.0 * Math.sin(2.0 * longitude * PI)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(latitude * PI) + 40.0 * Math.sin(latitude / 3.0 * PI)) * 2.0 / 3.0;
		result += (160.0 * Math.sin(latitude / 12.0 * PI) + 320.0 * Math.sin(latitude * PI / 30.0)) * 2.0 / 3.0;
		return result;
	}

	private static double transformLongitude(double longitude, double latitude) {
		double result = 300.0 + longitude + 2.0 * latitude + 0.1 * longitude * longitude + 0.1 * longitude * latitude + 0.1 * Math.sqrt(Math.abs(longitude));
		result += (20.0 * Math.sin(6.0 * longitude * PI) + 20.0 * Math.sin(2.0 * longitude * PI)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(longitude * PI) + 40.0 * Math.sin(longitude / 3.0 * PI)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(longitude / 12.0 * PI) + 300.0 * Math.sin(longitude / 30.0 * PI)) * 2.0 / 3.0;
		return result;
	}

	// Converts a distance in meters to degrees using the earth's circumference
	public static double metersToDegrees(int meters) {
		// Divides by the circumference in metres and scales to 360°, so 1000 m gives about
		// 0.008983°.
		return meters / 4.007501668557849E07 * 360.0;
	}

	/**
	 * Bounding box of longitude 72.004–137.8347 and latitude 0.8293–55.8271; anything outside
	 * skips the conversion.
	 */
	private static boolean isOutOfChina(double latitude, double longitude) {
		return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
	}
}
