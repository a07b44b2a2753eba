package ru.ellenia.in.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ru.alrafen.autogeo.R;
import stub.Host;

/** Opening a shop's basket screen as the user does, and touching its views. */
final class Baskets {

    private Baskets() {
    }

    /** Shop sid opened as the launcher leads to it: the installation has its stamp first. */
    static MainActivity shop(String sid) {
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);
        final MainActivity shop = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.SID, sid)).setup().get();
        Host.await(() -> shop.getShopResponse() != null);
        return shop;
    }

    /** The basket screen of shop sid with the saved basket entries "id price count", loaded. */
    static BasketActivity open(String sid, String... entries) throws Exception {
        MainActivity shop = shop(sid);
        StringBuilder json = new StringBuilder("{\"goodItems\":[");
        for (String entry : entries) {
            String[] e = entry.split(" ");
            json.append(json.length() > 14 ? "," : "").append("{\"goodId\":\"").append(e[0]).append("\",\"item\":{\"id\":\"")
                    .append(e[0]).append("\",\"price\":\"").append(e[1]).append("\"},\"count\":").append(e[2]).append("}");
        }
        shop.getPreferences().setBasket(sid, json.append("]}").toString());
        return open(shop);
    }

    static BasketActivity open(MainActivity shop) throws Exception {
        shop.getSupportActionBar().getCustomView().findViewById(R.id.basketActionView).performClick();
        final BasketActivity basket = (BasketActivity) Host.follow(shop);
        Host.await(() -> basket.findViewById(R.id.sendOrderTextView).isEnabled()
                && (((android.view.ViewGroup) basket.findViewById(R.id.ll_basket)).getChildCount() > 0
                || basket.findViewById(R.id.emptyBasketLinearLayout).getVisibility() == View.VISIBLE));
        return basket;
    }

    /** The message of the last shown dialog that is not a progress dialog, or null. */
    static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    /** A finger pressed on the view and lifted. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle(50);
    }

    /** Changes the owner's order settings on the stand-in, as its admin would. */
    static void settings(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://shop-api.example/api/agregate_info").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        connection.getResponseCode();
        connection.disconnect();
    }
}
