/*
 * Tests the table of contents on the main screen. Shared helpers lay the RecyclerView out at a
 * fixed size so every row gets a view holder, then read titles or click a view and collect the
 * started intent. The test expands a header, opens a section, collapses the header and opens a
 * top-level entry. The helpers are reused by the search and reader tests.
 */
package com.prirotix.valve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lays the list out and returns each row's view, in order. */
    static List<View> rows(RecyclerView rv) {
        // Applies pending adapter changes, such as an expand, before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows outside this 1600-pixel height get no holder, and the loop below would fail on
        // them, so every list tested must fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(rv)) {
            // Header and section rows both carry their title in tv_fav_matn.
            titles.add(((TextView) row.findViewById(R.id.tv_fav_matn)).getText().toString());
        }
        return titles;
    }

    /** Opens the entry in the given row of the contents, as a tap does, and returns the intent. */
    static Intent open(MainActivity activity, int row, int viewId) {
        RecyclerView rv = activity.findViewById(R.id.rv_fehrest);
        rows(rv).get(row).findViewById(viewId).performClick();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contentsExpandAndOpenTheReader() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_fehrest);
        assertEquals(List.of("مقدمه", "انواع شیر"), titles(rv));

        // Tapping a header's title expands it to its three sub-rows and opens nothing.
        rows(rv).get(1).findViewById(R.id.tv_fav_matn).performClick();
        assertEquals(List.of("مقدمه", "انواع شیر", "شیر توپی", "نگهداری", "\t\tآب‌بندی"), titles(rv));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Row 3 is a section, opened through its lin_header view, and its resource is at spine
        // index 2.
        Intent section = open(activity, 3, R.id.lin_header);
        assertEquals(Read.class.getName(), section.getComponent().getClassName());
        assertEquals(2, section.getIntExtra(Read.ARG_INDEX, -1));

        // A second tap on the same title collapses the header again.
        rows(rv).get(1).findViewById(R.id.tv_fav_matn).performClick();
        assertEquals(List.of("مقدمه", "انواع شیر"), titles(rv));

        assertEquals(0, open(activity, 0, R.id.tv_fav_matn).getIntExtra(Read.ARG_INDEX, -1));
    }
}
