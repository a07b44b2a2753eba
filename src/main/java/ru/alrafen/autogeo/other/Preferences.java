/*
 * Typed getters and setters over the private shared preferences file "retail", with one key per
 * field. Basket and last-update keys are made per sid by appending "_" and the sid. Each setter
 * opens an editor, puts one value and commits it before returning.
 */
package ru.alrafen.autogeo.other;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	private Activity activity;
	/**
	 * Public, so callers can also read or edit the same file directly with the key strings below.
	 */
	public SharedPreferences preferences;
	private static final String Reg_User = "RegUser";
	private static final String First_Auth = "FirstAuth";
	private static final String SID = "SID";
	private static final String NAME = "NAME";
	private static final String EMAIL = "EMAIL";
	private static final String REG_EMAIL = "REG_EMAIL";
	private static final String PHONE = "PHONE";
	private static final String DELIVERY = "DELIVERY";
	private static final String PSW = "PSW";
	private static final String LAST_UPDATE = "LAST_UPDATE";
	private static final String SORT = "SORT";
	private static final String FILTER_ID = "FILTER_ID";
	private static final String BASKET = "BASKET";

	/**
	 * Defaults returned when the registration and first-auth flags were never set.
	 */
	private static final Boolean RegUser = false;
	private static final Boolean FirstAuth = false;

	/**
	 * A non-null context must be an Activity or the cast throws ClassCastException; only a null
	 * context falls back to the service, and if both are null a NullPointerException follows.
	 */
	public Preferences(Context context, Service service) {

		if (context != null) {
			activity = (Activity)context;
			preferences = activity.getSharedPreferences("retail", Activity.MODE_PRIVATE);
		} else {
			preferences = service.getSharedPreferences("retail", Service.MODE_PRIVATE);
		}

	}
	
	public void setSID(String sid) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(SID, sid);
		// commit writes to disk before returning, so it blocks the calling thread.
		ed.commit();
	}
		
	public String getSID() {
		// String getters return "" when the key was never set; getFilterId and getBasket return
		// null instead.
		return preferences.getString(SID, "");
	}


	public void setPSW(String psw) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(PSW, psw);
		ed.commit();
	}
		
	public String getPSW() {
		return preferences.getString(PSW, "");
	}

	public void setRegEmail(String email) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(REG_EMAIL, email);
		ed.commit();
	}
		
	public String getRegEmail() {
		return preferences.getString(REG_EMAIL, "");
	}


	public void setFirstAuth(boolean rgl_user) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(First_Auth, rgl_user);
		ed.commit();
	}
	public boolean getFirstAuth(String ID) {
		// False until setFirstAuth has stored a value.
		return preferences.getBoolean(First_Auth, FirstAuth);
	}

	public void setRegUser(boolean rgl_user) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(Reg_User, rgl_user);
		ed.commit();
	}
	public Boolean getRegUser() {
		return preferences.getBoolean(Reg_User, RegUser);
	}


	public void setName(String name) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(NAME, name);
		ed.commit();
	}

	public String getName() {
		return preferences.getString(NAME, "");
	}


	public void setEmail(String email) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(EMAIL, email);
		ed.commit();
	}

	public String getEmail() {
		return preferences.getString(EMAIL, "");
	}


	public void setPhone(String phone) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(PHONE, phone);
		ed.commit();
	}

	public String getPhone() {
		return preferences.getString(PHONE, "");
	}


	public void setDelivery(String delivery) {
	SharedPreferences.Editor ed = preferences.edit();
		ed.putString(DELIVERY, delivery);
		ed.commit();
	}

	public String getDelivery() {
		return preferences.getString(DELIVERY, "");
	}


	public String getFilterId() {
		return preferences.getString(FILTER_ID, null);
	}

	public void setFilterId(String filterId) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(FILTER_ID, filterId);
		ed.commit();
	}


	public int getSort() {								//sort
		// Defaults to 10 when no sort was stored.
		return preferences.getInt(SORT, 10);
	}

	public void setSort(int sort) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt(SORT, sort);
		ed.commit();
	}

	public String getBasket(String sid) {				//basket
		// Key example: sid "42" gives "BASKET_42", and a null sid gives "BASKET_null".
		return preferences.getString(BASKET+"_"+sid, null);
	}

	public void setBasket(String sid, String basket) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(BASKET+"_"+sid, basket);
		ed.commit();
	}


	public long getLastUpdate(String sid) {		//last update application
		// Returns 0 when no update time was stored for this sid; key example "LAST_UPDATE_42".
		return preferences.getLong(LAST_UPDATE + "_" + sid, 0);
	}

	public void setLastUpdate(long update, String sid) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putLong(LAST_UPDATE + "_" + sid, update);
		ed.commit();
	}

}
