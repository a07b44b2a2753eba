/*
 * Runs the country request against a stopped stub server and checks that the failure leaves the
 * model's country unset and shows the network-error toast.
 */
package ru.alrafen.autogeo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.country.CountryReceiver;
import ru.alrafen.autogeo.net.country.CountryTask;
import ru.alrafen.autogeo.other.AlrafenModel;
import stub.Host;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountryTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unreachableServerLeavesNoCountryAndReportsNetworkError() throws Exception {
        // freshApp returns the shared model that the task writes into.
        AlrafenModel model = Fixtures.freshApp();
        // The server is restarted in finally, so later tests find it running even if the wait
        // fails.
        StubServer.stop();
        try {
            CountryTask task = new CountryTask(app, new CountryReceiver(app), 0);
            task.execute();
            // AsyncTask sets FINISHED only after onPostExecute has run, so the receiver's handling
            // is complete before the checks.
            Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            StubServer.start();
        }
        assertNull(model.getCountry());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
