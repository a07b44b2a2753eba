/*
 * Drives the bonus-history adapter inside a real MyRecyclerView. It checks how each entry binds
 * its date, comment and signed amount, and which colour the amount gets. It also checks how the
 * load-more callback fires when scrolling reaches the end. A trailing null item becomes the
 * loading row, and the callback fires once, then not again until setLoaded is called.
 */
package ru.alrafen.autogeo.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.HistoryBonus.HistoryBonusItem;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class HistoryBonusAdapterTest {

    /**
     * Reads a view's text by id; the cast fails if the id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void itemsBindAndScrollingNearTheEndAsksForMoreOnceUntilLoaded() {
        AlrafenActivity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        MyRecyclerView list = new MyRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<HistoryBonusItem> items = new ArrayList<>();
        items.add(new HistoryBonusItem("05-03-2024", "Order 12", "accrual", "10"));
        // A null comment makes the row show the operation type instead, as the second row's
        // tvComment check expects.
        items.add(new HistoryBonusItem("06-03-2024", null, "write-off", "-5"));
        // Thirty filler rows make the list taller than the screen, so scrolling can actually reach
        // the end.
        for (int i = 0; i < 30; i++) {
            items.add(new HistoryBonusItem("07-03-2024", "Order", "accrual", "1"));
        }
        // The null entry becomes the progress row found at the end through pbLoading.
        items.add(null);
        HistoryBonusAdapter adapter = new HistoryBonusAdapter(activity, items, list);
        // A one-element array lets the lambda count calls, since captured locals must be
        // effectively final.
        final int[] asked = {0};
        adapter.setOnLoadMoreListener(() -> asked[0]++);
        list.setAdapter(adapter);
        activity.setContentView(list);
        Host.settle(50);

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Dots replace dashes in the date, and a positive amount gets a leading plus, while the
        // negative one keeps its own sign.
        assertEquals(asList("05.03.2024", "Order 12", "+10", "write-off", "-5"), asList(text(first, R.id.tvDate),
                text(first, R.id.tvComment), text(first, R.id.tvCount), text(second, R.id.tvComment), text(second, R.id.tvCount)));
        // Accruals are shown in green and write-offs in red.
        assertEquals(Color.GREEN, ((TextView) first.findViewById(R.id.tvCount)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) second.findViewById(R.id.tvCount)).getCurrentTextColor());

        // A short scroll stays far from the end and must not ask for more.
        list.scrollBy(0, 100);
        assertEquals(0, asked[0]);
        list.scrollBy(0, 100000);
        // The large scroll reaches the end and asks once; the small back-scroll after it must not
        // ask again while loading is pending.
        list.scrollBy(0, -10);
        assertEquals(1, asked[0]);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertNotNull(last.findViewById(R.id.pbLoading));

        // setLoaded clears the pending state, so the next scroll near the end asks again.
        adapter.setLoaded();
        list.scrollBy(0, -10);
        assertEquals(2, asked[0]);
    }
}
