/*
 * Opens the About screen from the catalogue menu and checks its actions. The mail button starts a
 * chooser addressed to the team, and the items of the add-company dialog dial the phone or open
 * the site. With the server stopped, opening About shows a dialog with the network error instead.
 */
package ru.alrafen.autogeo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.ui.fragments.AboutFragment;
import stub.Host;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Position of About in the menu that CatalogueSteps.menu opens.
     */
    private static final int ABOUT = 3;
    /**
     * Each call opens the dialog anew, clicks one item and returns the intent that item started.
     */
    private static Intent choose(AlrafenActivity activity, int item) {
        activity.findViewById(R.id.addCompanyTextView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutOffersMailCallAndSite() throws Exception {
        AlrafenActivity activity = CatalogueSteps.open();
        CatalogueSteps.menu(activity, ABOUT);
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits until the fragment holds its About response before any click.
        Host.await(() -> about.getAboutResponse() != null);

        activity.findViewById(R.id.sendMessageTextView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"team@catalogue.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Item 0 dials the number and item 1 opens the site.
        Intent dial = choose(activity, 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-00", dial.getDataString());
        assertEquals("http://catalogue.example", choose(activity, 1).getDataString());
    }

    @Test
    public void withoutAboutDataTheProblemDialogShows() throws Exception {
        AlrafenActivity activity = CatalogueSteps.open();
        StubServer.stop();
        try {
            CatalogueSteps.menu(activity, ABOUT);
            // The wait stays inside try so the server is down for the whole load; it is restarted
            // before the checks.
            Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StubServer.start();
        }
        assertEquals(activity.getString(R.string.network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
