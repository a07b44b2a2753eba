/*
 * Drives the catalogue screens the way a user would, for the category, company and shop tests.
 * open() prepares the shared model with stamp "s1" and a country task, then reaches the category
 * grid through the home menu. names(), tap() and search() then act on the RecyclerView rvC, which
 * serves both the grid and the company lists. Every read calls Host.settle(50) first, so the cells
 * it sees reflect the adapter's latest data.
 */
package ru.alrafen.autogeo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import stub.Host;

/** The user's steps on the catalogue screens, shared by the catalogue tests. */
final class CatalogueSteps {

    /**
     * Set by open() and static, so tests can inspect or change the same model the activities use,
     * as CompaniesTest does with the countries response.
     */
    static AlrafenModel model;
    /** The home screen's menu item opening the categories. */
    static final int CATEGORIES = 2;

    /** A started app (stamp, countries) showing the category grid with its categories loaded. */
    static AlrafenActivity open() throws Exception {
        model = Fixtures.freshApp();
        model.context = RuntimeEnvironment.getApplication();
        // The stamp is set directly rather than through the launcher; CompaniesTest expects this
        // "s1" to reach the server on pickup.
        model.stamp = "s1";
        model.startCountryTask();
        AlrafenActivity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(CATEGORIES);
        // Waiting for non-empty names as well as for the model means the grid has laid out its
        // cells before the first tap.
        Host.await(() -> model.getCategoriesResponse() != null && model.getCountry() != null
                && !names(activity).isEmpty());
        return activity;
    }

    /** The titles of the shown cells (categories or companies). */
    static List<String> names(Activity activity) {
        Host.settle(50);
        List<String> names = new ArrayList<>();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvC);
        // Only attached children are read, so a list longer than the screen yields only its
        // visible cells.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return names;
    }

    static void tap(Activity activity, int position) {
        // Called for its settle: findViewHolderForAdapterPosition returns null until the
        // RecyclerView has laid out that position.
        names(activity);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvC);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void awaitNames(Activity activity, List<String> expected) {
        Host.await(() -> names(activity).equals(expected));
    }

    static AlertDialog menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Host.settle(50);
        // This is the dialog the item opened only when the item opens one; otherwise it is
        // whichever alert dialog was shown last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void search(Activity activity, int item, String term) {
        // The dialog's view must be a single EditText; the term is typed into it and confirmed
        // with the positive button.
        AlertDialog dialog = menu(activity, item);
        ((EditText) shadowOf(dialog).getView()).setText(term);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
