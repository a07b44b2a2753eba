/*
 * Keeps the last three opened shop sids in memory, ordered oldest to newest, and persists them as
 * one comma-joined string in app preferences under a key built from the package name. Each save or
 * remove first updates the list and writes it out, then deletes and inserts the matching Catalog
 * record through HistoryDBFacade. Call loadHistoryList before saving, because saveHistoryList
 * stores whatever the in-memory list holds, and an unloaded list would replace the stored history
 * with only the new sid.
 */
package ru.alrafen.autogeo.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lid.android.commons.settings.PreferenceSettings;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

import ru.alrafen.autogeo.db.HistoryDBFacade;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.net.popular.PopularResponse;

public class History implements NetConstants {

	/**
	 * Oldest sid is at index 0 and the newest at the end; after add it holds three entries or
	 * fewer, with no duplicates.
	 */
	private LinkedList<String> historyList = new LinkedList<>();
	private Context context;


	public History(Context context) {
		this.context = context;
	}

	public void removeFromHistory(String sid) {

		delete(sid);
		saveHistoryList();

		HistoryDBFacade historyDBFacade = new HistoryDBFacade();

		Catalog element = new Catalog();
		element.setSid(sid);
		historyDBFacade.deleteObject(element);
	}

	public void saveToHistory(String sid, String retailName, String retailUrl, String localCover) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade historyDBFacade = new HistoryDBFacade();

		Catalog element = new Catalog();
		element.setCompany_name(retailName);
		// The numeric shop id is the sid's String hash, so it may be negative and two different
		// sids can give the same value.
		element.setShop_id(sid.hashCode());
		element.setCompany_url(retailUrl);
		element.setLogotype_thumbnail(localCover);
		element.setSid(sid);

		historyDBFacade.deleteObject(element);
		historyDBFacade.insertObject(element);
	}

	public void saveToHistory(String sid, String retailName, String retailUrl, String localCover, String urlCover) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade historyDBFacade = new HistoryDBFacade();

		Catalog element = new Catalog();
		element.setCompany_name(retailName);
		element.setShop_id(sid.hashCode());
		element.setCompany_url(retailUrl);
		element.setLogotype_thumbnail(localCover);
		element.setSid(sid);
		element.setLogotype_url(urlCover);

		historyDBFacade.deleteObject(element);
		historyDBFacade.insertObject(element);
	}

	private void delete(String sid) {
		if (historyList.contains(sid)) {
			historyList.remove(historyList.indexOf(sid));
		}
	}

	/**
	 * Moves an existing sid to the end instead of adding it twice, then drops the head (the
	 * oldest) when the list exceeds three. Example: [a, b, c] plus b gives [a, c, b]; then plus d
	 * gives [a, c, b, d], the head a is removed, and [c, b, d] remains.
	 */
	private void add(String sid) {
		if (historyList.indexOf(sid) < 0) {
			historyList.add(sid);
		} else {
			historyList.remove(historyList.indexOf(sid));
			historyList.add(sid); // вывод ссылки в конец списка
		}

		if (historyList.size() > 3) {

			historyList.remove();
		}
	}

	public void saveToHistory(String sid, PopularResponse  popularCatalog, PopularResponse searchCatalog) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade historyDBFacade = new HistoryDBFacade();

		Catalog catalog = null;
		// Looks for the record in the popular response, then in the search response, then in the
		// stored database row; if all three miss, only the sid list changes and no record is
		// written.
		catalog = popularCatalog == null ? null : popularCatalog.getCatalogById(sid);
		if (catalog == null && searchCatalog != null ) {
			catalog = searchCatalog.getCatalogById(sid);
		}
		if (catalog == null ) {
			catalog = historyDBFacade.getSingleRecord(sid);
		}
		if (catalog != null ) {
			historyDBFacade.deleteObject(catalog);
			historyDBFacade.insertObject(catalog);
		}
	}

	public void saveToHistory(String sid, FavoriteResponse favCatalog, PopularResponse searchCatalog) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade historyDBFacade = new HistoryDBFacade();

		Catalog catalog = null;
		// Same fallback order as the overload above, except that the first source is the
		// favourites response.
		catalog = favCatalog == null ? null : favCatalog.getFavoriteById(sid);
		if (catalog == null && searchCatalog != null ) {
			catalog = searchCatalog.getCatalogById(sid);
		}
		if (catalog == null ) {
			catalog = historyDBFacade.getSingleRecord(sid);
		}
		if (catalog != null ) {
			historyDBFacade.deleteObject(catalog);
			historyDBFacade.insertObject(catalog);
		}
	}

	private void saveHistoryList() {
		// Stored as a comma-separated list, e.g. [a, b] becomes "a,b", so a sid containing a comma
		// would load back as several entries.
		String json = StringUtils.join(historyList, ",");
		PreferenceSettings settings = new PreferenceSettings(context);
		settings.set(getHistoryPreferenceName(), json);
	}

	public void loadHistoryList() {
		historyList.clear();
		PreferenceSettings settings = new PreferenceSettings(context);
		String json = settings.getString(getHistoryPreferenceName());
		// StringUtils.split treats adjacent commas as one separator, so empty pieces never enter
		// the list.
		String[] sids = StringUtils.split(json, ",");
		for(int i=0;i < sids.length;i++){
			historyList.add(sids[i]);
		}

	}

	/**
	 * The key uses the last package segment, e.g. "ru.alrafen.autogeo" gives "HISTORY for
	 * autogeo".
	 */
	private String getHistoryPreferenceName() {
		String name = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String[] segments = packageInfo.packageName.split("\\.");
			if (segments != null && segments.length > 0) {
				name = segments[segments.length - 1];
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, name stays empty and the key ends right after "HISTORY for
		// ".
		return "HISTORY for " + name;
	}

	public int getLength() {
		return historyList.size();
	}

	public String get(int position) {
		// Position 0 is the oldest sid; a position outside 0 to getLength() - 1 throws
		// IndexOutOfBoundsException.
		return historyList.get(position);
	}

}
