/*
 * Tests the reader, launched either with a direct intent or with the intent a tap in the contents
 * sends. Pages are read from the last loadDataWithBaseURL call on the WebView. One test checks
 * that the stored line_space and font_size preferences shape the page and the zoom, and what page
 * an index with no resource gives. The other drives the WebViewClient: external links leave the
 * app, file links load in place, a failed file load is rendered from the book, and reload_wb
 * returns to the chapter.
 */
package com.prirotix.valve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {

    @Before
    public void runTasksInPlace() {
        // Chapter loading runs inline, so the page is ready once setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts Read with the given intent and returns its WebView. */
    static WebView read(Intent intent) {
        Read read = Robolectric.buildActivity(Read.class, intent).setup().get();
        // Runs the work posted during setup, such as the fragment's page load.
        shadowOf(Looper.getMainLooper()).idle();
        return read.findViewById(R.id.wb_matn);
    }

    /** Starts Read with the intent that a tap on the given row of the contents sends. */
    static WebView readFromContents(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return read(MainActivityTest.open(main, row, R.id.tv_fav_matn));
    }

    static String page(WebView wb) {
        // Only reflects loadDataWithBaseURL: URLs loaded with loadUrl are checked through
        // getLastLoadedUrl instead.
        return shadowOf(wb).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Builds a main-frame GET request with a gesture and no headers, which is all
     * shouldOverrideUrlLoading is given here.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void showsTheChapterWithTheReadersStyle() {
        WebView wb = readFromContents(0);
        // With no stored preferences, line height is 140% and text zoom is 100.
        assertTrue(page(wb).contains("<html style=\"line-height:140%\""));
        assertTrue(page(wb).contains("هر شیر جریان آب"));
        assertEquals(100, wb.getSettings().getTextZoom());

        // commit writes at once, so the next launch reads 200 and 130.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("line_space", 200).putInt("font_size", 130).commit();
        wb = readFromContents(0);
        assertTrue(page(wb).contains("<html style=\"line-height:200%\""));
        assertEquals(130, wb.getSettings().getTextZoom());

        // Index 7 has no resource, and the page says so with that index.
        wb = read(new Intent(RuntimeEnvironment.getApplication(), Read.class).putExtra(Read.ARG_INDEX, 7));
        assertEquals("res null: 7", page(wb));
    }

    @Test
    public void followsLinks() {
        WebView wb = readFromContents(0);
        WebViewClient client = shadowOf(wb).getWebViewClient();
        String shop = "https://bookstore.example/shop/valves";
        // Returning true keeps the WebView from loading the link, and an ACTION_VIEW intent for it
        // goes out through the application instead.
        assertTrue(client.shouldOverrideUrlLoading(wb, request(shop)));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shop, view.getDataString());
        assertNull(shadowOf(wb).getLastLoadedUrl());

        // A file URL is loaded inside the WebView itself.
        client.shouldOverrideUrlLoading(wb, request("file:///android_asset/ch3.xhtml"));
        assertEquals("file:///android_asset/ch3.xhtml", shadowOf(wb).getLastLoadedUrl());

        // When that file fails to load, the fragment renders the resource's content from the book,
        // so the page then holds that chapter's text.
        client.onReceivedError(wb, WebViewClient.ERROR_FILE_NOT_FOUND, "", "file:///android_asset/ch3.xhtml#seal");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(wb).contains("واشر فرسوده"));

        Read read = (Read) wb.getContext();
        ((Frag_read) read.getSupportFragmentManager().getFragments().get(0)).reload_wb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(wb).contains("هر شیر جریان آب"));
        assertFalse(page(wb).contains("واشر فرسوده"));
    }
}
