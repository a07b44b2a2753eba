package ru.alrafen.autogeo.net;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.favorite.FavoriteReceiver;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.favorite.FavoriteTask;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;
import ru.ellenia.in.ui.LaunchActivity;
import stub.Host;
import stub.StubServer;

import static ru.alrafen.autogeo.net.favorite.FavoriteTask.Command.ADD;
import static ru.alrafen.autogeo.net.favorite.FavoriteTask.Command.DELETE;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AlrafenModel model;
    private String failure;

    /** A started app: its stamp is the stand-in's key of the favourites. */
    @Before
    public void launch() throws Exception {
        model = Fixtures.freshApp();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);
    }

    private FavoriteReceiver receiver() {
        return new FavoriteReceiver(app) {
            @Override
            public void onFailure(String message) {
                failure = message;
                super.onFailure(message);
            }
        };
    }

    private static Catalog shop(String sid) {
        Catalog catalog = new Catalog();
        catalog.setSid(sid);
        return catalog;
    }

    private static List<String> sids(FavoriteResponse response) {
        if (response == null) {
            return null;
        }
        List<String> sids = new ArrayList<>();
        for (Catalog catalog : response.getFavorites()) {
            sids.add(catalog.getSid());
        }
        return sids;
    }

    /** Runs the task; the favourites the receiver left in the model. */
    private List<String> run(final FavoriteTask task) {
        failure = null;
        task.execute();
        Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return sids(model.getFavoriteResponse());
    }

    private FavoriteTask list() {
        return new FavoriteTask(app, receiver(), 0);
    }

    private List<String> cached() {
        return sids(new FavoriteResponse().fromJsonString(AlrafenUtils.readFromFile("favorites.json", app)));
    }

    @Test
    public void listAddAndDeleteChangeTheServersListAndTheCache() {
        assertEquals(asList(), run(list()));
        assertEquals(asList(), cached());
        assertEquals(asList("vanil"), run(new FavoriteTask(app, receiver(), 0, shop("vanil"), ADD)));
        // Added first; an added one again leaves the list as it is.
        assertEquals(asList("koleso", "vanil"), run(new FavoriteTask(app, receiver(), 0, "koleso", ADD)));
        assertEquals(asList("koleso", "vanil"), run(new FavoriteTask(app, receiver(), 0, shop("vanil"), ADD)));
        assertEquals(asList("vanil"), run(new FavoriteTask(app, receiver(), 0, "koleso", DELETE)));
        assertEquals(asList("vanil"), cached());

        assertEquals(asList("vanil"), run(list()));
        assertEquals("Ваниль", model.getFavoriteResponse().getFavorites()[0].getCompany_name());
        assertEquals(asList(), run(new FavoriteTask(app, receiver(), 0, shop("vanil"), DELETE)));
        assertEquals(asList(), run(list()));
    }

    @Test
    public void offlineChangesAreSavedAndTheNextTaskResendsThemFirst() {
        run(list());
        run(new FavoriteTask(app, receiver(), 0, shop("vanil"), ADD));
        String networkError = app.getString(R.string.network_error);
        StubServer.stop();
        try {
            assertNull(run(new FavoriteTask(app, receiver(), 0, shop("koleso"), ADD)));
            assertEquals(networkError, failure);
            run(new FavoriteTask(app, receiver(), 0, "vanil", DELETE));
            assertEquals(2, FavoriteTask.getResendCommandCount(app));
            assertNull(run(list()));
            assertEquals(networkError, failure);
            assertEquals(asList("vanil"), cached());
        } finally {
            StubServer.start();
        }
        assertEquals(asList("koleso"), run(list()));
        assertEquals(0, FavoriteTask.getResendCommandCount(app));
    }
}
