/*
 * Checks Preferences: the defaults it returns before anything is stored, and that each setter's
 * value reads back from a second instance. That shows values reach persistent storage rather than
 * staying in the object. Basket and last-update values are kept per sid.
 */
package ru.alrafen.autogeo.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.alrafen.autogeo.ui.AlrafenActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Preferences open() {
        // The activity is only created, not set up, and the second constructor argument is null
        // here.
        return new Preferences(Robolectric.buildActivity(AlrafenActivity.class).get(), null);
    }

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        Preferences preferences = open();
        // Sort defaults to 10, not 0.
        assertEquals(10, preferences.getSort());
        assertNull(preferences.getFilterId());
        assertNull(preferences.getBasket("sid1"));
        // An unknown sid reads as 0 for the last update and null for the basket.
        assertEquals(0, preferences.getLastUpdate("sid1"));
        // Name defaults to an empty string, while the filter id defaults to null.
        assertEquals("", preferences.getName());
        assertFalse(preferences.getRegUser());
        // getFirstAuth is called with null and still returns the stored flag, false here and true
        // after setFirstAuth(true).
        assertFalse(preferences.getFirstAuth(null));
    }

    @Test
    public void everySavedValueReadsBackFromANewInstance() {
        Preferences saved = open();
        saved.setSID("s");
        saved.setPSW("p");
        saved.setRegEmail("r@site.example");
        saved.setFirstAuth(true);
        saved.setRegUser(true);
        saved.setName("Ann");
        saved.setEmail("a@site.example");
        saved.setPhone("123");
        saved.setDelivery("pickup");
        saved.setFilterId("7");
        saved.setSort(2);
        saved.setBasket("sid1", "[basket]");
        saved.setLastUpdate(42L, "sid1");

        // A new instance has no in-memory state, so each read proves the value was stored.
        Preferences read = open();
        assertEquals("s", read.getSID());
        assertEquals("p", read.getPSW());
        assertEquals("r@site.example", read.getRegEmail());
        assertTrue(read.getFirstAuth(null));
        assertTrue(read.getRegUser());
        assertEquals("Ann", read.getName());
        assertEquals("a@site.example", read.getEmail());
        assertEquals("123", read.getPhone());
        assertEquals("pickup", read.getDelivery());
        assertEquals("7", read.getFilterId());
        assertEquals(2, read.getSort());
        assertEquals("[basket]", read.getBasket("sid1"));
        // Keys are per sid: sid2 sees neither the basket nor the update time of sid1.
        assertNull(read.getBasket("sid2"));
        assertEquals(42L, read.getLastUpdate("sid1"));
        assertEquals(0, read.getLastUpdate("sid2"));
    }
}
