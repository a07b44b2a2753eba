package ru.ellenia.in.net.saveLocation;

/**
 * The JSON body of https://delivery.example/api/saveWebClientLocation: where the client with
 * this stamp is.
 */
public class SaveLocationRequest {

	private String stamp;
	private Double lat;
	private Double lng;

	public SaveLocationRequest(String stamp, Double lat, Double lng) {
		this.stamp = stamp;
		this.lat = lat;
		this.lng = lng;
	}
}
