/*
 * Exercises the favourites task against the stub server: listing, adding and deleting favourites,
 * and the cache file it writes. It also covers commands made while offline, which are saved in
 * shared preferences and resent before the next request. Each run executes one task, waits until
 * it finishes and reads the resulting list from the shared AlrafenModel. Because of that, the
 * assertions depend on the order of the runs within a test.
 */
package ru.alrafen.autogeo.net;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
    /**
     * Last message passed to the receiver's onFailure; run resets it before each task.
     */
    private String failure;

    /** A started app; its stamp keys its favourites. */
    @Before
    public void launch() throws Exception {
        Fixtures.freshApp();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits until the launch activity finishes before any task runs.
        Host.await(launch::isFinishing);
    }

    /**
     * Wraps the real receiver to record the failure message, then still lets the base handling
     * run.
     */
    private FavoriteReceiver receiver() {
        return new FavoriteReceiver(app) {
            @Override
            public void onFailure(String message) {
                failure = message;
                super.onFailure(message);
            }
        };
    }

    /** A task of the Catalog constructor, or of the sid one (bySid). */
    private FavoriteTask task(String sid, FavoriteTask.Command command, boolean bySid) {
        // The Catalog carries only the sid, so both constructors receive the same identifier.
        Catalog shop = new Catalog();
        shop.setSid(sid);
        return bySid ? new FavoriteTask(app, receiver(), 0, sid, command)
                : new FavoriteTask(app, receiver(), 0, shop, command);
    }

    private static List<String> sids(FavoriteResponse response) {
        // A null response maps to null, so a run that stored nothing reads as null rather than an
        // empty list.
        return response == null ? null
                : Arrays.stream(response.getFavorites()).map(Catalog::getSid).collect(Collectors.toList());
    }

    /** Runs the task; the favourites the receiver left in the model. */
    private List<String> run(final FavoriteTask task) {
        failure = null;
        task.execute();
        Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The list comes from the model, not the task, so it shows what the receiver stored.
        return sids(AlrafenModel.getInstance().getFavoriteResponse());
    }

    private FavoriteTask list() {
        return new FavoriteTask(app, receiver(), 0);
    }

    private List<String> cached() {
        // Parses favorites.json from app storage to show what the task cached.
        return sids(new FavoriteResponse().fromJsonString(AlrafenUtils.readFromFile("favorites.json", app)));
    }

    @Test
    public void listAddAndDeleteChangeTheServersListAndTheCache() {
        // An empty server list still writes the cache file, which reads back as empty.
        assertEquals(asList(), run(list()));
        assertEquals(asList(), cached());
        assertEquals(asList("vanil"), run(task("vanil", ADD, false)));
        // Added first; an added one again leaves the list as it is.
        assertEquals(asList("koleso", "vanil"), run(task("koleso", ADD, true)));
        assertEquals(asList("koleso", "vanil"), run(task("vanil", ADD, false)));
        assertEquals(asList("vanil"), run(task("koleso", DELETE, true)));
        assertEquals(asList("vanil"), cached());

        assertEquals(asList("vanil"), run(list()));
        // After a fresh list the entries carry full shop data from the server, not just the sid.
        assertEquals("Ваниль", AlrafenModel.getInstance().getFavoriteResponse().getFavorites()[0].getCompany_name());
        assertEquals(asList(), run(task("vanil", DELETE, false)));
        // One that is not in the list leaves it as it is, with no error.
        assertEquals(asList(), run(task("vanil", DELETE, true)));
        // A delete that changes nothing must not set an error on the response.
        assertNull(AlrafenModel.getInstance().getFavoriteResponse().getError());
    }

    @Test
    public void offlineChangesAreSavedAndTheNextTaskResendsThemFirst() {
        run(list());
        run(task("vanil", ADD, false));
        StubServer.stop();
        try {
            // Offline, the receiver gets the cached list, marked with the network error.
            assertEquals(asList("vanil"), run(task("koleso", ADD, false)));
            // The offline add is not reported through onFailure.
            assertNull(failure);
            run(task("vanil", DELETE, true));
            // Both offline commands, the add of koleso and the delete of vanil, are queued.
            assertEquals(2, FavoriteTask.getResendCommandCount(app));
            // Listing offline still shows the cached list, since the queued changes are not
            // applied locally.
            assertEquals(asList("vanil"), run(list()));
            assertEquals(app.getString(R.string.network_error), AlrafenModel.getInstance().getFavoriteResponse().getError());
            assertEquals(asList("vanil"), cached());
        } finally {
            StubServer.start();
        }
        // Back online, the list task first resends the add of koleso and the delete of vanil, so
        // the server list becomes koleso alone and the queue empties.
        assertEquals(asList("koleso"), run(list()));
        assertEquals(0, FavoriteTask.getResendCommandCount(app));

        // A resent command the server refuses stays saved after one that was sent, and the next
        // saved command takes the slot after it.
        offline(task("vanil", ADD, false), task("nosuch", ADD, true));
        // The resend delivers vanil's add while the server refuses nosuch, so exactly one command
        // stays saved.
        run(list());
        assertEquals(1, FavoriteTask.getResendCommandCount(app));
        // A new offline command goes into the slot after the kept one.
        offline(task("koleso", DELETE, false));
        assertEquals(asList("nosuch", "koleso"), saved());
    }

    /**
     * Runs each task with the server stopped and restarts it even if a run fails.
     */
    private void offline(FavoriteTask... tasks) {
        StubServer.stop();
        try {
            for (FavoriteTask task : tasks) {
                run(task);
            }
        } finally {
            StubServer.start();
        }
    }

    /** The sids of the commands saved for resend, in order. */
    private List<String> saved() {
        // Reads the resend queue as the task stores it: a count plus keys sid1 to sidN.
        SharedPreferences pref = app.getSharedPreferences("com.delivery.test.favorites", Context.MODE_PRIVATE);
        List<String> sids = new ArrayList<>();
        // Keys are 1-based, so a count of 2 covers sid1 and sid2.
        for (int i = 1; i <= pref.getInt("count", 0); i++) {
            sids.add(pref.getString("sid" + i, null));
        }
        return sids;
    }
}
