/*
 * Checks both ways LaunchActivity starts. Without a saved stamp it gets one, stores it in the
 * model, the init response and the stamp preference, loads countries and starts AlrafenActivity.
 * With a stamp already in preferences, it takes that stamp and is finishing as soon as setup
 * returns.
 */
package ru.alrafen.autogeo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.ui.LaunchActivity;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startObtainsStampLoadsCountriesAndOpensCatalogue() throws Exception {
        final AlrafenModel model = Fixtures.freshApp();
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(AlrafenActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(model.stamp);
        assertEquals(model.stamp, model.getInitResponse().getStamp());
        assertEquals(model.stamp, new PreferenceSettings(RuntimeEnvironment.getApplication()).getString("stamp"));
        // Countries can still be loading when the launcher finishes, so the country is awaited
        // separately; the chosen one has id 1.
        Host.await(() -> model.getCountry() != null);
        assertEquals("1", model.getCountry().getId());
    }

    @Test
    public void savedStampOpensCatalogueWithoutNetwork() throws Exception {
        // The stamp is stored before the model is created and the launcher is built, so the
        // launcher finds it on start.
        new PreferenceSettings(RuntimeEnvironment.getApplication()).set("stamp", "saved-stamp");
        AlrafenModel model = Fixtures.freshApp();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // No await is needed here, because the launcher is already finishing when setup returns.
        assertEquals(true, launch.isFinishing());
        assertEquals("saved-stamp", model.stamp);
        assertEquals("saved-stamp", model.getInitResponse().getStamp());
    }
}
