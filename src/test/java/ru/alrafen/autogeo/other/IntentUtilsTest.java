/*
 * Checks the intents IntentUtils starts for links, the store, dialling, e-mail and maps, reading
 * each one from Robolectric's record of started activities. Address lookups go through a Geocoder
 * shadow whose result each test sets through a static field, so both found and not-found addresses
 * can be staged. getAddress, openGoogleMaps by name and opnGoogleMaps all depend on that lookup.
 */
package ru.alrafen.autogeo.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.alrafen.autogeo.ui.AlrafenActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntentUtilsTest.NamedGeocoder.class)
public class IntentUtilsTest {

    /** The host's geocoder: Robolectric's own shadow leaves the synchronous name search to the platform service. */
    @Implements(Geocoder.class)
    public static class NamedGeocoder {
        /**
         * Static, so a test sets it before a lookup; it keeps its value between tests, so each
         * test that geocodes sets it first.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Ignores the name and maxResults and returns the staged list.
            return found;
        }
    }

    /**
     * Built anew for each test, since JUnit creates one instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();

    private Intent started() {
        // Pops the next started intent, or null when none was started, so each call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void urlStoreAndCallOpenTheirViews() throws Exception {
        IntentUtils.openUrl(activity, "http://site.example/a");
        Intent url = started();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://site.example/a", url.getDataString());

        IntentUtils.openStore(activity, "market://details?id=ru.alrafen.autogeo");
        assertEquals("market://details?id=ru.alrafen.autogeo", started().getDataString());

        IntentUtils.doCall(activity, "+79001234567");
        Intent call = started();
        // ACTION_DIAL opens the dialler with the number but does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+79001234567", call.getDataString());
    }

    @Test
    public void emailGoesThroughAChooserWithEncodedSubjectAndBody() throws Exception {
        IntentUtils.openEmail(activity, "shop@site.example", "Заказ 5", "a&b c");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are percent-encoded, with spaces as %20: a&b c becomes a%26b%20c.
        assertEquals("mailto:shop@site.example?subject=%D0%97%D0%B0%D0%BA%D0%B0%D0%B7%205&body=a%26b%20c",
                mail.getDataString());
    }

    @Test
    public void mapsOpenByCoordinatesOrByAGeocodedAddress() throws Exception {
        IntentUtils.openGoogleMaps(activity, 55.75, 37.62);
        // Coordinates go into daddr, so the map opens directions to that point.
        assertEquals("https://maps.google.com/maps?daddr=55.75,37.62", started().getDataString());

        Address found = new Address(new Locale("ru", "RU"));
        found.setLatitude(59.93);
        found.setLongitude(30.31);
        NamedGeocoder.found = Collections.singletonList(found);

        // The first address found supplies the coordinates.
        assertEquals(59.93, IntentUtils.getAddress(activity, "Невский 1").getLatitude(), 0.001);
        IntentUtils.openGoogleMaps(activity, "Невский 1");
        // By name, the geocoded point goes into q as latitude,longitude.
        assertEquals("https://maps.google.com/maps?q=59.93,30.31", started().getDataString());
        // opnGoogleMaps returns true on success and starts the same intent.
        assertTrue(IntentUtils.opnGoogleMaps(activity, "Невский 1"));
        assertEquals("https://maps.google.com/maps?q=59.93,30.31", started().getDataString());
    }

    @Test
    public void anAddressNotFoundOpensNothing() throws Exception {
        NamedGeocoder.found = Collections.emptyList();

        assertNull(IntentUtils.getAddress(activity, "нигде"));
        assertFalse(IntentUtils.opnGoogleMaps(activity, "нигде"));
        IntentUtils.openGoogleMaps(activity, "нигде");
        // Neither variant starts an activity when no address is found.
        assertNull(started());
    }
}
