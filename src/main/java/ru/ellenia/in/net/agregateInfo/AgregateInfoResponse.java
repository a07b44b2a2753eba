package ru.ellenia.in.net.agregateInfo;

/**
 * The owner's settings from https://shop-api.example/api/agregate_info. A setting the server
 * leaves out reads as null.
 */
public class AgregateInfoResponse {

	private Params params;

	public Params getParams() {
		return params;
	}

	public static class Params {

		private Settings settings;

		public Settings getSettings() {
			return settings;
		}
	}

	public static class Settings {

		/** True when the address is chosen on the map instead of typed in the order form. */
		private Boolean disableAddressInputInCart;
		/** True when only registered users may order. */
		private Boolean chbRequestAuth;

		public Boolean getDisableAddressInputInCart() {
			return disableAddressInputInCart;
		}

		public Boolean getChbRequestAuth() {
			return chbRequestAuth;
		}
	}
}
