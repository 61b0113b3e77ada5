/*
 * Robolectric tests of the search fragment, opened through the main screen's search button.
 * Queries go through the SearchView as a real submission, and the result rows are read after a
 * forced layout. Background tasks are made to run inline, so results are already bound when a
 * submission returns.
 */
package com.prirotix.valve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Frag_SearchTest {
    MainActivity activity;
    SearchView sv;
    RecyclerView rv;

    @Before
    public void openSearch() {
        // Runs AsyncTask work on the calling thread, so the search finishes inside setQuery.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_search).performClick();
        // Lets the fragment transaction commit, so the search views exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        sv = activity.findViewById(R.id.sv_search);
        rv = activity.findViewById(R.id.rv_search);
    }

    List<View> submit(String query) {
        // Passing true submits the query instead of only filling the box.
        sv.setQuery(query, true);
        return MainActivityTest.rows(rv);
    }

    @Test
    public void listsEveryOccurrenceHighlighted() {
        List<View> rows = submit("شیر");
        // In the default mode the word gives four rows, and the count label says the same.
        assertEquals(4, rows.size());
        assertEquals("4 : تعداد نتایج ", ((TextView) activity.findViewById(R.id.tv_search_count)).getText().toString());
        Spanned first = (Spanned) ((TextView) rows.get(0).findViewById(R.id.tv_search_matn)).getText();
        BackgroundColorSpan[] marks = first.getSpans(0, first.length(), BackgroundColorSpan.class);
        // The first snippet holds the word twice, and each span covers exactly the query text.
        assertEquals(2, marks.length);
        for (BackgroundColorSpan mark : marks) {
            assertEquals("شیر", first.subSequence(first.getSpanStart(mark), first.getSpanEnd(mark)).toString());
        }
        assertEquals("شیرها", ((TextView) rows.get(0).findViewById(R.id.tv_search_book)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_search_count).getVisibility());
        Frag_Search frag = (Frag_Search) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A text in which two of three lines hold the word yields two matches.
        assertEquals(2, frag.findMatches("شیر", "آب\nشیر\nشیر", 0).size());

        ((Switch) activity.findViewById(R.id.sw_verbatim)).setChecked(true);
        // Turning on the verbatim switch narrows the same query to two rows.
        assertEquals(2, submit("شیر").size());

        assertEquals(2, submit("").size());

        // Back pops the fragment off the back stack, so its views leave the hierarchy.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.sv_search));
    }

    @Test
    public void resultOpensItsChapter() {
        ((Switch) activity.findViewById(R.id.sw_verbatim)).setChecked(true);
        // In verbatim mode the second result lies in the resource at spine index 1.
        submit("شیر").get(1).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra(Read.ARG_INDEX, -1));
    }
}
