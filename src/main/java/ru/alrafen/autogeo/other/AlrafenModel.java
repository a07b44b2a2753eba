package ru.alrafen.autogeo.other;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lid.android.commons.settings.PreferenceSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import ru.alrafen.autogeo.net.categories.CategoriesResponse;
import ru.alrafen.autogeo.net.country.Country;
import ru.alrafen.autogeo.net.country.CountryReceiver;
import ru.alrafen.autogeo.net.country.CountryResponse;
import ru.alrafen.autogeo.net.country.CountryTask;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.init.InitResponse;
import ru.ellenia.in.net.shop.ShopResponse;

/**
 * <code><pre>
 * CLASS:
 *  Общая модель приложения (одиночка).
 *
 * RESPONSIBILITIES:
 *  Хранит штамп установки, ответы сервера и координаты пользователя,
 *  загружает изображения.
 * </pre></code>
 */
public class AlrafenModel {

    private static final String STAMP = "stamp";
    private static AlrafenModel instance;

    public String stamp;
    public Context context;

    private InitResponse initResponse;
    private CountryResponse countriesResponse;
    private CountryTask countryTask;
    private double lattitude = -1;
    private double longitude = -1;

    public static synchronized AlrafenModel getInstance() {
        if (instance == null) {
            instance = new AlrafenModel();
        }
        return instance;
    }

    public InitResponse getInitResponse() {
        return initResponse;
    }

    /** Keeps the stamp the server handed out, also for the next start. */
    public void setInitResponse(Context context, InitResponse response) {
        initResponse = response;
        stamp = response.getStamp();
        new PreferenceSettings(context).set(STAMP, stamp);
    }

    /** The stamp, restored from the settings when the model has none yet; null if never given. */
    public String forceGetStamp(Context context) {
        if (stamp == null) {
            String saved = new PreferenceSettings(context).getString(STAMP);
            if (!saved.isEmpty()) {
                stamp = saved;
                initResponse = new InitResponse(saved);
            }
        }
        return stamp;
    }

    public void setCountriesResponse(CountryResponse response) {
        countriesResponse = response;
    }

    /** Loads the countries unless they are held or already being loaded. */
    public void startCountryTask() {
        if (countriesResponse != null
                || (countryTask != null && countryTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return;
        }
        countryTask = new CountryTask(context, new CountryReceiver(context), 0);
        countryTask.execute();
    }

    /** The user's country: the first one of the server's list, or null while none is known. */
    public Country getCountry() {
        if (countriesResponse == null) {
            return null;
        }
        List<Country> countries = countriesResponse.getCountries();
        return countries == null || countries.isEmpty() ? null : countries.get(0);
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, 0);
    }

    /**
     * Shows the image at url in view.
     *
     * @param emptyImage drawable shown for a missing or failed image, 0 for none.
     */
    public void displayImage(String url, ImageView view, int emptyImage) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(emptyImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loader.displayImage(url, view, options);
    }

    /** The shop opened last. */
    private ShopResponse shopResponse;

    public void setShopResponse(ShopResponse response) {
        shopResponse = response;
    }

    private FavoriteResponse favoriteResponse;

    /** The last favourites list, or null when the last load failed. */
    public void setFavoriteResponse(FavoriteResponse response) {
        favoriteResponse = response;
    }

    public FavoriteResponse getFavoriteResponse() {
        return favoriteResponse;
    }

    private CategoriesResponse categoriesResponse;

    /** The category tree, or null while it is not loaded. */
    public CategoriesResponse getCategoriesResponse() {
        return categoriesResponse;
    }

    public void setCategoriesResponse(CategoriesResponse categoriesResponse) {
        this.categoriesResponse = categoriesResponse;
    }

    private String address = "";

    /** The delivery address chosen on the map, "" while none is. */
    public String getAddress() {
        return address;
    }

    /** Keeps the address chosen on the map and where it is, as the user's location. */
    public void setAddress(String address, double lattitude, double longitude) {
        this.address = address;
        this.lattitude = lattitude;
        this.longitude = longitude;
    }
}
