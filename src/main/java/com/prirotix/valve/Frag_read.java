/*
 * Shows one EPUB section, chosen by spine index, in a WebView styled with the user's line spacing
 * and text size. Fetch loads the section's HTML off the main thread through getContentOfPage,
 * which parses the book only when the host Read activity has no spine yet and keeps the spine
 * there. The result is then loaded into the WebView. Links inside the page load in the same
 * WebView; when one fails, onReceivedError maps its file name back to a spine index and fetches
 * that section instead. reload_wb repeats the fetch so that changed preferences apply.
 */
package com.prirotix.valve;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class Frag_read extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Spine index of the section shown, from the arguments; reload_wb fetches it again.
     */
    int id;
    TextView tv_taf;
    WebView wb ;
    /**
     * Asset file name of the EPUB, read from the arguments.
     */
    String book;
    String font;
    private int font_size;
    /**
     * Assigned in addStyle, which runs inside Fetch.doInBackground; onPostExecute reads it
     * afterwards for the text size.
     */
    private SharedPreferences shp;
    private int lineSpace;

    /**
     * Puts the section index and the book asset name into the arguments, which onCreateView reads.
     */
    public static Frag_read newInstance(String book, int sectionNumber) {
        Frag_read fragment = new Frag_read();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    public Frag_read(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        book = getArguments().getString("book");
        id = getArguments().getInt(ARG_SECTION_NUMBER);

        View view = inflater.inflate(R.layout.fragment_read, container, false);

        init(view);

        // The first fetch starts only after init has set up the WebView it fills.
        new Fetch().execute(book, String.valueOf(id));

        return view;
    }


    private void init(View view) {

        wb=view.findViewById(R.id.wb_matn);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        wb.getSettings().setSupportZoom(true);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setDisplayZoomControls(false);

        wb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {



                // Links containing the shop address are handed to an outside app via ACTION_VIEW;
                // every other link loads inside this WebView. Returning true means the WebView
                // does no loading of its own.
                if(request.getUrl().toString().contains("bookstore.example/shop")) {

                    Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    view.getContext().startActivity(i);

                } // Go to shop page
                else view.loadUrl(request.getUrl().toString());

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // Older string overload: URLs containing the checked substring open outside the
                // app, and the rest load here.
                if (url.contains("google")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                }
                else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                int anchorIndex=failingUrl.indexOf('#');
                Log.e("AAA","failed url : "+failingUrl);
                if(anchorIndex>0){
                    failingUrl =failingUrl.substring(0,anchorIndex);
                    Read act= (Read) getActivity();
                    String resourcePath= url2ResourceName(Uri.parse(failingUrl));
                    String fileName= new File(resourcePath).getName();
                    int index=act.spine.getResourceIndex(fileName);
                    new Fetch().execute(book, String.valueOf(index));

                }

            }


        });



    }

    /**
     * Loads one section. Params are the book asset name and the spine index as text, and the
     * result is HTML ready for the WebView.
     */
    public class Fetch extends AsyncTask<String,Object,String>{

        @Override
        protected String doInBackground(String... params)
        {
            String htmlContent = null;
            try{
                htmlContent = getContentOfPage(params[0],Integer.valueOf(params[1]));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return htmlContent;
        }

        @Override
        protected void onPostExecute(String s) {

            // Text zoom percentage from the preferences, default 100.
            font_size=shp.getInt("font_size", 100);

            wb.getSettings().setTextZoom(font_size);

            // The asset base URL lets relative references in the section resolve against the app's
            // assets.
            wb.loadDataWithBaseURL("file:///android_asset/",s,"text/html","UTF-8","");
            super.onPostExecute(s);
        }




    }



    /**
     * Returns the URI path without one leading slash; the path must be non-empty, since charAt(0)
     * is read.
     */
    private static String url2ResourceName(final Uri url) {
        String url2 = url.getPath();
        if (url2.charAt(0) == '/')
            url2 = url2.substring(1);
        return url2;
    }

    /**
     * Builds a file URI from a resource name, percent-encoding every character except '/', so that
     * a space becomes %20 while folder separators stay.
     */
    public static Uri resourceName2Url(final String resourceName) {
        return new Uri.Builder().scheme("file").authority("").appendEncodedPath(Uri.encode(resourceName, "/")).build();
    }

    /**
     * Adds a line-height style, default 140%, to every "<html" occurrence, so <html> becomes <html
     * style="line-height:140%">. It also loads the preferences into shp.
     */
    public String addStyle(String strCurrentPage){
        shp= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        lineSpace=shp.getInt("line_space", 140);
        String style =  "\"line-height:" + lineSpace +"%\"";
        strCurrentPage= strCurrentPage.replace("<html","<html style="+ style);

        return strCurrentPage;
    }

    public String getContentOfPage(String book, int pageId) throws IOException
    {
        // The spine is cached on the Read activity, so the book is parsed only while that field is
        // null.
        Read act= (Read) getActivity();
        if(act.spine==null){
            try(InputStream epubInputStream = getActivity().getAssets().open(book)){
                EpubReader epubReader = new EpubReader();
                Book b = epubReader.readEpub(epubInputStream);
                act.spine = b.getSpine();
            }
        }

        Resource resource=act.spine.getResource(pageId);

        // An index with no resource yields a short placeholder text naming the index instead of
        // page HTML.
        String htmlContent="res null: "+pageId;
        if(resource != null) {
            htmlContent = new String(resource.getData(), "UTF-8");
        }
        htmlContent= addStyle(htmlContent);
        return htmlContent;
    }


    /**
     * Fetches the current section again, which re-reads text size and line spacing from the
     * preferences.
     */
    public void reload_wb() {
        new Fetch().execute(book, String.valueOf(id));
    }
}
