/*
 * Builds the shop settings screen: a favorite check box and an about block filled from the hosting
 * activity's shop response. onCreateView fills the check box and listener fields, and onStart then
 * relies on them. onStart loads the favorites and sets the box from whether they contain this
 * shop's sid. Toggling the box sends an add or delete request, and each result sets the box again
 * with its listener detached. This keeps a change made in code from starting another request.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lid.android.commons.auth.Params;
import com.lid.android.commons.settings.PreferenceSettings;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ScopesActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.favorite.FavoriteReceiver;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.favorite.FavoriteTask;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;
import ru.alrafen.autogeo.other.IntentUtils;

/**
 * Фрагмент настроек магазина
 */
public class ShopSettingsFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_shop_settings, null);

        // The listener is assigned only when about is present; with null about the whole about
        // block (with the check box) is hidden.
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The shop response and its info must already be present here. Only the about part may be
        // null.
        final ShopResponse.ShopInfo.About about = activity.getShopResponse().getInfo().getAbout();
        if (about != null) {

            view.findViewById(R.id.aboutLayout).setVisibility(View.VISIBLE);

            listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeFavoriteTask(isChecked);
                }
            };

            Button cityButton = (Button) view.findViewById(R.id.selectCityButton);

            cityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCities();
                }
            });

            // In city mode the screen shows only the city button. Otherwise it shows the logo, the
            // text and the two link buttons.
            cityButton.setVisibility(activity.isCityMode() ? View.VISIBLE : View.GONE);

            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            logo.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);

            Button button1 = (Button) view.findViewById(R.id.button1);
            Button button2 = (Button) view.findViewById(R.id.button2);

            button1.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
            button2.setVisibility(!activity.isCityMode() ? View.VISIBLE : View.GONE);

            // логотип, текст и кнопки видны только вне режима городов
            if (!activity.isCityMode()) {

                AlrafenModel.getInstance().displayImage(about.getLogourl(), logo);

                text.setText(about.getText());

                button1.setText(about.getTextlink1());
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any exception from opening the link is caught and printed, so a bad
                            // URL does not end the app.
                            IntentUtils.openUrl(activity, about.getUrllink1());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                button2.setText(about.getTextlink2());
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The second link's value is passed as the mail address, with two
                            // empty strings after it.
                            IntentUtils.openEmail(activity, about.getUrllink2(), "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else {
            view.findViewById(R.id.aboutLayout).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Выходим в меню с городами
     */
    private void showCities() {

        // The stored city choice is reset to an empty string before going back to the city screen.
        new PreferenceSettings(activity).set("CITY_SELECTED_ITEM", "");

        Intent intent = new Intent(activity, ScopesActivity.class);
        startActivity(intent);
        // Finishing the activity takes it off the back stack after ScopesActivity starts.
        activity.finish();
    }

    /**
     * A checked box sends ADD and an unchecked one sends DELETE, both for the current shop's sid.
     */
    private void changeFavoriteTask(final boolean isChecked) {

        FavoriteReceiver receiver = new FavoriteReceiver(activity) {
            @Override
            public void onSuccess(FavoriteResponse result) {

                // сняли слушателя, отобразили результат, повесили слушателя обратно
                checkBox.setOnCheckedChangeListener(null);
                // On success the box follows the server's list rather than the tap: it is checked
                // only if the returned favorites contain this sid.
                checkBox.setChecked(result.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
                checkBox.setOnCheckedChangeListener(listener);
            }

            @Override
            public void onFailure(String message) {
                AlrafenUtils.showToastMsg(activity, message);

                // в случае неудачи делаем наоборот
                checkBox.setOnCheckedChangeListener(null);
                // On failure the box goes back to the state it had before the tap.
                checkBox.setChecked(!isChecked);
                checkBox.setOnCheckedChangeListener(listener);
            }
        };

        Catalog catalog = new Catalog();
        catalog.setSid(activity.getShopResponse().getInfo().getSid());

        FavoriteTask task = new FavoriteTask(activity, receiver, R.string.loading_settings, catalog, isChecked ? FavoriteTask.Command.ADD : FavoriteTask.Command.DELETE);
        task.setNeedBaseBehaviour(true);
        task.execute(new Params[0]);
    }

    /**
     * The listener is first attached inside the load callback's onSuccess. Taps before a
     * successful load therefore send nothing, and with a null about it stays null.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    private CheckBox checkBox;

    @Override
    public void onStart() {
        super.onStart();

        activity.updateActionBar(true, false, true, false, false, false, false, false);

        // Running the load on every onStart refreshes the box each time the fragment becomes
        // visible again.
        startLoadingSettingsTask();
    }

    private void startLoadingSettingsTask() {

        FavoriteReceiver receiver = new FavoriteReceiver(activity) {
            @Override
            public void onSuccess(FavoriteResponse result) {

                // сняли слушателя, отобразили результат, повесили слушателя обратно
                checkBox.setOnCheckedChangeListener(null);
                // The listener is detached during setChecked; otherwise the change made here would
                // call changeFavoriteTask and send a request.
                checkBox.setChecked(result.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
                checkBox.setOnCheckedChangeListener(listener);
            }

            @Override
            public void onFailure(String message) {
                // A failed load only shows the message. The box keeps its state and gets no
                // listener.
                AlrafenUtils.showToastMsg(activity, message);
            }
        };

        // This shorter constructor takes no catalog or command, unlike the one used for toggling.
        FavoriteTask task = new FavoriteTask(activity, receiver, R.string.loading_settings);
        task.setNeedBaseBehaviour(true);
        task.execute(new Params[0]);
    }
}
