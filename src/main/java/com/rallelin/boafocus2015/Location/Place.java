/*
 * Holds one place from a Places-style JSON search result, including its name, coordinates, icon,
 * vicinity, id, reference and rating. jsonToPlaceReference builds an instance from one result
 * object, and everything else is plain getters and setters.
 */
package com.rallelin.boafocus2015.Location;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	
	private String id;
	private String name;
	private String icon;
	private String vicinity;
	private Double latitude;
	private Double longitude;
	private String reference;
	private String rating;
	/**
	 * jsonToPlaceReference does not set mylatitude or mylongitude, so they stay null unless a
	 * setter is called.
	 */
	private Double mylatitude;
	private Double mylongitude;

	public Double getMylatitude() {
		return mylatitude;
	}

	public void setMylatitude(Double mylatitude) {
		this.mylatitude = mylatitude;
	}

	public Double getMylongitude() {
		return mylongitude;
	}

	public void setMylongitude(Double mylongitude) {
		this.mylongitude = mylongitude;
	}

	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getreferenceName() {
		return reference;
	}
	public void setreferenceName(String referenceName) {
		this.reference=referenceName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVicinity() {
		return vicinity;
	}
	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}



	/**
	 * Requires a "geometry" object containing a "location" object. If either is missing,
	 * JSONException is caught and null is returned, so callers must handle null.
	 */
	public static Place jsonToPlaceReference(JSONObject result) {
		
		Place place = null;
		
		try {
			place = new Place();
			
			JSONObject geometry = (JSONObject) result.get("geometry");
			
			JSONObject location = (JSONObject) geometry.get("location");
			
			// The values are read as numbers, whole or not, and a missing coordinate becomes 0,
			// which gets no marker.
			place.setLatitude(location.has("lat") ? location.getDouble("lat") : 0);
			place.setLongitude(location.has("lng") ? location.getDouble("lng") : 0);
			
			// A missing text field becomes "NA", not null or empty.
			place.setIcon(result.has("icon") ? result.getString("icon") : "NA");
			place.setName(result.has("name") ? result.getString("name") : "NA");
			place.setVicinity(result.has("vicinity") ? result.getString("vicinity") : "NA");
			place.setId(result.has("id") ? result.getString("id") : "NA");
			place.setreferenceName(result.has("reference") ? result.getString("reference") : "NA");
			// getString coerces a numeric rating to text, so 4.5 is stored as "4.5".
			place.setRating(result.has("rating") ? result.getString("rating") : "NA");
			
		} catch (JSONException e) {
			
			Log.d("Json Error", e.toString());
			// On a parse error the partly filled place is dropped.
			place = null;
		}

		return place;
	}
	
}
