package ru.ellenia.in.other;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The shop side's view of the "retail" preferences: the basket clear flag, the delivery address
 * and the order form values saved per shop.
 */
public class Preferences extends ru.alrafen.autogeo.other.Preferences {

	private static final String NEED_CLEAR_BASKET = "NEED_CLEAR_BASKET";
	private static final String ADDRESS = "ADDRESS";
	private static final String SHOP_PARAMS = "SHOP_PARAMS";

	public Preferences(Context context, Service service) {
		super(context, service);
	}

	public boolean getNeedClearBasket() {
		return preferences.getBoolean(NEED_CLEAR_BASKET, false);
	}

	public void setNeedClearBasket(boolean needClear) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(NEED_CLEAR_BASKET, needClear);
		ed.commit();
	}

	public String getAddress() {
		return preferences.getString(ADDRESS, "");
	}

	public void setAddress(String address) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(ADDRESS, address);
		ed.commit();
	}

	/**
	 * The values saved for the shop sid as JSON: keys are the template ids as strings, a chosen
	 * option comes back as a Map of its fields. Null when nothing was saved.
	 */
	public Map<String, Object> getShopParams(String sid) {
		String json = preferences.getString(SHOP_PARAMS + "_" + sid, null);
		return json == null ? null : new Gson().<Map<String, Object>>fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
	}

	public void setShopParams(String sid, Map<Integer, Object> params) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(SHOP_PARAMS + "_" + sid, new Gson().toJson(params));
		ed.commit();
	}
}
