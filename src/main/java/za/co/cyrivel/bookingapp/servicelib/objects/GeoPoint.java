/*
 * Extends the maps library point, which stores latitude and longitude as whole microdegrees,
 * adding constructors from degrees, microdegrees or another point, float degree getters, a text
 * form of the two integers, and distance in metres. Every distanceTo overload converts both ends
 * to degrees and passes them to the four-argument form, which measures with Location.distanceTo.
 */
package za.co.cyrivel.bookingapp.servicelib.objects;

import android.location.Location;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class GeoPoint extends com.google.android.maps.GeoPoint {
	public GeoPoint(double latitude, double longitude) {
		super(Functions.degreesToMicrodegrees(latitude), Functions.degreesToMicrodegrees(longitude));
	}
	public GeoPoint(com.google.android.maps.GeoPoint GeoPoint) {
		super(GeoPoint.getLatitudeE6(),GeoPoint.getLongitudeE6());
	}
	public GeoPoint(GeoPoint GeoPoint) {
		super(GeoPoint.getLatitudeE6(),GeoPoint.getLongitudeE6());
	}
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
	public static GeoPoint getFromString(String GeoStringPoint){
		// Expects the toString form, two integer microdegree values split on the comma:
		// "-29850000,31020000" gives a point at -29.85, 31.02 degrees, while decimals or a missing
		// part throw.
		int LatMicro = Integer.parseInt(GeoStringPoint.split(",")[0]);	
		int LngMicro = Integer.parseInt(GeoStringPoint.split(",")[1]);
		return new GeoPoint(LatMicro,LngMicro);
	}
	public com.google.android.maps.GeoPoint getGoogleGeopoint() {
		return new GeoPoint(this.getLatitudeE6(),this.getLongitudeE6());
	}
	public float getLatitude(){
		// Divides the stored microdegrees by one million as a float, so -29850000 returns -29.85.
		return this.getLatitudeE6() / 1E6f;
	}
	public float getLongitude(){
		return this.getLongitudeE6() / 1E6f;
	}
	public int distanceTo(double startlat, double startlng, double endlat, double endlng) {
		// Location objects with an empty provider name only hold the coordinates; the int cast
		// truncates the float metre result toward zero, so 1234.9 m returns 1234.
		Location loc = new Location("");
		loc.setLatitude(startlat);
		loc.setLongitude(startlng);
		Location loc2 = new Location("");
		loc2.setLatitude(endlat);
		loc2.setLongitude(endlng);
		return (int) loc.distanceTo(loc2);
	}	
	public int distanceTo(GeoPoint geopoint) {
		double startx = Functions.microdegreesToDegrees(this.getLatitudeE6());
		double starty = Functions.microdegreesToDegrees(this.getLongitudeE6());
		double endx = Functions.microdegreesToDegrees(geopoint.getLatitudeE6());
		double endy = Functions.microdegreesToDegrees(geopoint.getLongitudeE6());
		return this.distanceTo(startx, starty, endx, endy);
	}
	public int distanceTo(com.google.android.maps.GeoPoint geopoint) {
		double startx = Functions.microdegreesToDegrees(this.getLatitudeE6());
		double starty = Functions.microdegreesToDegrees(this.getLongitudeE6());
		double endx = Functions.microdegreesToDegrees(geopoint.getLatitudeE6());
		double endy = Functions.microdegreesToDegrees(geopoint.getLongitudeE6());
		return this.distanceTo(startx, starty, endx, endy);
	}

	public int distanceTo(Location location) {
		double startx = Functions.microdegreesToDegrees(this.getLatitudeE6());
		double starty = Functions.microdegreesToDegrees(this.getLongitudeE6());
		double endx = location.getLatitude();
		double endy = location.getLongitude();
		return this.distanceTo(startx, starty, endx, endy);
	}
	public String toString(){
		return new StringBuilder(String.valueOf(this.getLatitudeE6())).append(",").append(this.getLongitudeE6()).toString();
	}
}
