/*
 * Takes the result of a country-list load and stores it in the shared AlrafenModel singleton. On
 * success it stores the parsed result, and on failure it stores null, so the model never keeps an
 * older list after an error is reported.
 */
package ru.alrafen.autogeo.net.country;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;

/**
 * <code><pre>
 * CLASS:
 *  Получает логический объект с данными ответа и передает ею основной нити приложения.
 *
 * RESPONSIBILITIES:
 *
 * PRINCIPLES:
 *
 * </pre></code>
 */
public class CountryReceiver<T extends CountryResponse>  extends CommonResultReceiver<T> implements NetConstants {

    public CountryReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T result) {

        AppLog.d("alrafen", "onSuccess (PopularReceiver)");
        AlrafenModel.getInstance().setCountriesResponse(result);
    }

    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("alrafen", "onFailure (PopularReceiver)");
        // The model is cleared before the base class handles the failure, so the stored list is
        // already null by then.
        AlrafenModel.getInstance().setCountriesResponse(null);
        super.onFailure(errorMsg);
    }
}
