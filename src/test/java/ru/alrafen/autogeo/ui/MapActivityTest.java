package ru.alrafen.autogeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.other.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.Geocoded.class)
public class MapActivityTest {

    /** The host's geocoder, answering the name search with what the test sets. */
    @Implements(Geocoder.class)
    public static class Geocoded {
        public static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return found;
        }
    }

    private MapActivity find(String text) {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ((EditText) map.findViewById(R.id.addressEditText)).setText(text);
        map.findViewById(R.id.findAddressButton).performClick();
        return map;
    }

    @Test
    public void aFoundAddressBecomesTheModelsAddressAndLocation() throws Exception {
        AlrafenModel model = Fixtures.freshApp();
        Address found = new Address(new Locale("ru", "RU"));
        found.setAddressLine(0, "Невский пр., 1, Санкт-Петербург");
        found.setLatitude(59.93);
        found.setLongitude(30.31);
        Geocoded.found = Collections.singletonList(found);

        MapActivity map = find("Невский 1");
        assertTrue(map.isFinishing());
        assertEquals("Невский пр., 1, Санкт-Петербург", model.getAddress());
        assertEquals(59.93, model.getLattitude(), 0.001);
        assertEquals(30.31, model.getLongitude(), 0.001);
        assertEquals("Невский пр., 1, Санкт-Петербург", new Preferences(map, null).getAddress());
    }

    @Test
    public void anUnknownAddressKeepsTheScreenOpen() throws Exception {
        AlrafenModel model = Fixtures.freshApp();
        Geocoded.found = Collections.emptyList();

        MapActivity map = find("нигде");
        assertFalse(map.isFinishing());
        assertEquals(map.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, model.getLattitude(), 0);
    }
}
