package ru.ellenia.in.ui;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.Host;

/** Opens a shop as the app does: MainActivity with the shop's sid. */
abstract class ShopTestBase {

    static ActivityController<MainActivity> build(String sid, String newsId, boolean cityMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.SID, sid).putExtra(MainActivity.NEWS_ID, newsId)
                .putExtra(MainActivity.CITY_MODE, cityMode);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static MainActivity open(String sid, String newsId, boolean cityMode) {
        return build(sid, newsId, cityMode).setup().get();
    }

    static MainActivity openLoaded(String sid, String newsId, boolean cityMode) {
        final MainActivity activity = open(sid, newsId, cityMode);
        Host.await(() -> activity.getShopResponse() != null);
        return activity;
    }
}
