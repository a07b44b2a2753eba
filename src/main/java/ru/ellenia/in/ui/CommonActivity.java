package ru.ellenia.in.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.ellenia.in.net.shop.ShopResponse;

/**
 * <code><pre>
 * CLASS:
 *  Базовая активность магазина.
 *
 * RESPONSIBILITIES:
 *  Даёт путь к JSON-файлам кэша в каталоге файлов приложения; хранит данные магазина и
 *  показывает цены в его валюте.
 * </pre></code>
 */
public class CommonActivity extends SherlockFragmentActivity {

    protected ShopResponse shopResponse;

    /** The full path of fileName in the app's files directory. */
    public String getFullJSONPath(String fileName) {
        return new File(getFilesDir(), fileName).getAbsolutePath();
    }

    public ShopResponse getShopResponse() {
        return shopResponse;
    }

    public void setShopResponse(ShopResponse shopResponse) {
        this.shopResponse = shopResponse;
    }

    /** The price with the shop's currency, with at most two decimals: "2590 руб.", "99.9 руб.". */
    public String getPriceString(String price) {
        String text = price;
        try {
            text = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(price));
        } catch (NumberFormatException | NullPointerException e) {
            // Shown as it is.
        }
        String currency = shopResponse == null ? null : shopResponse.getInfo().getParams().getCurrency();
        return currency == null || currency.isEmpty() ? text : text + " " + currency;
    }
}
