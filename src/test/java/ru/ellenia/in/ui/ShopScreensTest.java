package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import stub.Host;

/** The screens reached from a shop: its settings, the cities, the question. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest extends ShopTestBase {

    @Before
    public void setUp() throws Exception {
        Fixtures.freshApp();
    }

    private static void tapActionBar(MainActivity shop, int id) {
        shop.getSupportActionBar().getCustomView().findViewById(id).performClick();
        Host.settle(0);
    }

    @Test
    public void settingsShowAboutBlockWithLinks() {
        MainActivity shop = openLoaded("avtomir", null, false);
        tapActionBar(shop, R.id.settingsActionView);

        View about = shop.findViewById(R.id.aboutLayout);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertTrue(Host.texts(about).contains("Автомир: запчасти и масла с доставкой по Москве с 2005 года."));
        assertEquals(View.GONE, shop.findViewById(R.id.selectCityButton).getVisibility());
        shop.findViewById(R.id.button1).performClick();
        assertEquals("http://avtomir.example", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.button2).performClick();
        Intent mail = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:shop@avtomir.example"));

        tapActionBar(shop, R.id.backActionView);
        assertNull(shop.findViewById(R.id.aboutLayout));
        assertFalse(shop.isFinishing());
    }

    @Test
    public void shopWithoutAboutHidesTheBlock() {
        MainActivity shop = openLoaded("shinservis", null, false);
        tapActionBar(shop, R.id.settingsActionView);
        assertEquals(View.GONE, shop.findViewById(R.id.aboutLayout).getVisibility());
    }

    @Test
    public void cityModeSettingsLeadToCities() throws Exception {
        MainActivity shop = openLoaded("city-msk", null, true);
        tapActionBar(shop, R.id.settingsActionView);
        for (int id : new int[]{R.id.logo, R.id.text, R.id.button1, R.id.button2}) {
            assertEquals(View.GONE, shop.findViewById(id).getVisibility());
        }
        new PreferenceSettings(shop).set(ScopesActivity.CITY_SELECTED_ITEM, "city-msk");
        shop.findViewById(R.id.selectCityButton).performClick();

        assertTrue(shop.isFinishing());
        assertEquals("", new PreferenceSettings(shop).getString(ScopesActivity.CITY_SELECTED_ITEM));
        assertTrue(Host.follow(shop) instanceof ScopesActivity);
    }

    @Test
    public void chosenCityOpensItsShopNowAndAtNextLaunch() throws Exception {
        ScopesActivity cities = Robolectric.buildActivity(ScopesActivity.class).setup().get();
        final ListView list = (ListView) cities.findViewById(R.id.scopesListView);
        Host.await(() -> list.getAdapter() != null);
        assertEquals("Москва", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(1);

        MainActivity shop = (MainActivity) Host.follow(cities);
        assertTrue(shop.isCityMode());
        Host.await(() -> shop.getShopResponse() != null);
        assertEquals("Автогео Санкт-Петербург", shop.getShopResponse().getInfo().getCompany_name());

        new PreferenceSettings(shop).set("stamp", "saved-stamp");
        Fixtures.freshApp();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals("city-spb", next.getStringExtra(MainActivity.SID));
        assertTrue(next.getBooleanExtra(MainActivity.CITY_MODE, false));
    }

    private QuestionActivity ask(String text) throws Exception {
        MainActivity shop = openLoaded("avtomir", null, false);
        tapActionBar(shop, R.id.questionActionView);
        QuestionActivity question = (QuestionActivity) Host.follow(shop);
        ((EditText) question.findViewById(R.id.questionEditText)).setText(text);
        question.findViewById(R.id.sendButton).performClick();
        return question;
    }

    @Test
    public void questionSentShowsSuccessAndCloses() throws Exception {
        QuestionActivity question = ask("Есть ли масло 5W-30?");
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ваш вопрос отправлен, магазин ответит вам в ближайшее время", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        assertTrue(question.isFinishing());
    }

    @Test
    public void emptyQuestionShowsError() throws Exception {
        QuestionActivity question = ask("");
        Host.await(() -> "Введите текст вопроса".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(question.isFinishing());
    }
}
