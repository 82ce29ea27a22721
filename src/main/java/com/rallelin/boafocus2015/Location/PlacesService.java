package com.rallelin.boafocus2015.Location;

import com.rallelin.boafocus2015.Util.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the Places nearby search for places of the given types around a point.
 */
public class PlacesService {

	private final String apiKey;

	public PlacesService(String apiKey) {
		this.apiKey = apiKey;
	}

	public ArrayList<Place> findPlaces(double latitude, double longitude, String types, int radius)
			throws IOException, JSONException {
		String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + ","
				+ longitude + "&radius=" + radius + "&types=" + URLEncoder.encode(types, "UTF-8") + "&sensor=false&key=" + apiKey;
		String[] response = new JSONParser(null).sendGetReq(url);
		ArrayList<Place> places = new ArrayList<Place>();
		if (!response[0].equals("200")) {
			return places;
		}
		JSONArray results = new JSONObject(response[1]).getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			Place place = Place.jsonToPlaceReference(results.getJSONObject(i));
			if (place != null) {
				places.add(place);
			}
		}
		return places;
	}
}
