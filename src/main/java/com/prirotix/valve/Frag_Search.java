/*
 * Runs a full-text search over the content resources of the bundled EPUB asset and lists each hit
 * as a snippet row that opens the reader at its section. search() resets the list and the UI,
 * reads the book again and starts an AsyncSearch for resource 0. Each task scans one resource off
 * the main thread, and its onPostExecute appends the rows and starts the task for the next index.
 * The resume flag, shared with the query listener, decides whether the chain goes on, and the text
 * field stays disabled until the chain ends.
 */
package com.prirotix.valve;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class Frag_Search extends Fragment {
    private String search;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Result rows shown by the adapter; each row is {snippet, href, resource id, book title,
     * content index as text}, as built in findMatches.
     */
    List<String[]> found;

    private SearchView sv;
    private EditText edt;
    private TextView count;
    private ProgressBar pb;
    private LinearLayout lin_progress;
    private RecyclerView rv_found;
    private Adaper_RV_Search adapter;
    private Switch sw_verbatim;

    private int last_result;
    /**
     * Content resources of the book loaded by search(); AsyncSearch indexes into this list and
     * uses its size both as the progress maximum and as the stop bound.
     */
    private List<Resource> resources;
    Book book;
    /**
     * True while a search chain may go on. search() sets it, and a query edit or the end of the
     * chain clears it, which stops the chain after the resource being scanned.
     */
    private boolean resume;
    /**
     * The most recently started link of the chain, replaced by each onPostExecute so that search()
     * can cancel whichever link is current.
     */
    private AsyncSearch task;

    private String mParam1;
    private String mParam2;

    public Frag_Search() { }

    public static Frag_Search newInstance() {
        return new Frag_Search();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag__search, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        found=new ArrayList<>();
        rv_found=view.findViewById(R.id.rv_search);
        rv_found.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new Adaper_RV_Search(found, getContext(), null, new Adaper_RV_Search.OnAdapterInteractionListener() {
            @Override
            public void onAdapterInteraction(View v, int position) {
                // Column 1 of the row is the resource href, which the spine turns into the section
                // index the Read activity opens.
                startActivity(new Intent(getActivity(), Read.class)
                        .putExtra(Read.ARG_INDEX, book.getSpine().getResourceIndex(adapter.items.get(position)[1])));
            }
        });
        rv_found.setAdapter(adapter);
        sw_verbatim=view.findViewById(R.id.sw_verbatim);
        pb=view.findViewById(R.id.pb_search_count);
        count=view.findViewById(R.id.tv_search_count);
        sv=view.findViewById(R.id.sv_search);
        // Expands the search view at once so its text field is visible and can take focus.
        sv.onActionViewExpanded();
        // Inner text field of the SearchView, looked up by the support library's id; it is
        // disabled while a search runs.
        edt=sv.findViewById(R.id.search_src_text);
        edt.setGravity(Gravity.RIGHT);
        edt.requestFocus();


        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // An empty field starts no search; returning true tells the SearchView the submit
                // was handled here.
                if(edt.getText().length()==0) return true;
                search(query,"false");

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any edit of the query stops a running chain at its next step and unlocks the
                // field and the progress bar.
                resume=false;
                pb.setVisibility(View.GONE);
                edt.setEnabled(true);
                return false;
            }
        });
        sv.setQuery(search,false);

        rv_found.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the result list hides the soft keyboard; returning false lets the list
                // still scroll and receive clicks.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });


    }

    void search(String search, String verbatim) {

        // Old rows are dropped and the list redrawn empty before the new search starts.
        found.clear();
        count.setText(found.size()+" : تعداد نتایج ");
        adapter.notifyDataSetChanged();


        resume=true;
        pb.setVisibility(View.VISIBLE);
        sv.clearFocus();
        rv_found.scrollToPosition(0);

        last_result=0;


        pb.setVisibility(View.VISIBLE);
        pb.setProgress(0);
        count.setText(" : نتایج یافت شده");
        edt.setEnabled(false);
        // The book is read from the assets again on every search; resources then holds its content
        // documents.
        try(InputStream epubInputStream = getActivity().getAssets().open("valves.epub")){
            book = (new EpubReader()).readEpub(epubInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        resources=book.getContents();


        // A chain still running from the last search is cancelled, so it adds no rows to this one.
        if(task!=null) task.cancel(false);
        task=new AsyncSearch();
        // Term, verbatim flag and starting index are all passed as strings because AsyncTask takes
        // one varargs type.
        task.execute(search,verbatim,"0");

    }



    public List<String[]> findMatches(String search, String search_htmlPlain, int id)
    {

            Resource resource=resources.get(id);


            // With the verbatim switch on, the term is padded with spaces, so only hits with a
            // space on both sides count. For example, "ab" then misses "abc", and it also misses a
            // word at the very start of the text. The padded length is also used for the snippet
            // bounds.
            if(sw_verbatim.isChecked()) search=" "+search+" ";

            // quote makes regex metacharacters in the query literal. DOTALL lets '.' cross line
            // breaks, so the whole text is scanned.
            Pattern p = Pattern.compile(".*"+Pattern.quote(search)+".*", Pattern.DOTALL);
            Matcher m = p.matcher(search_htmlPlain);

            // The '.*' on both sides spans the whole input, so a match only means the text
            // contains the term, and group() returns the entire text. No match returns null, which
            // onPostExecute skips.
            if(m.find()){

                String matchedText= m.group();

                int i=matchedText.indexOf(search);
                List<String[]> willAdd_list=new ArrayList<>();

                // Collect every occurrence with up to 30 characters of context on each side
                while (i >= 0) {

                    // Example: term length 4, text length 100. A hit at 10 gives snippet [0,44); a
                    // hit at 50 gives [20,84).
                    int start=  i-30 < 0? 0 : i-30;

                    willAdd_list.add(new String[]{matchedText.substring(start, Math.min(i + 30 + search.length(), matchedText.length())),resource.getHref(), resource.getId(),book.getTitle(), String.valueOf(id)});
                    // The next search starts past the whole hit, so overlapping hits are not
                    // counted: "aa" in "aaa" yields one row.
                    i = matchedText.indexOf(search, i + search.length());
                }

                return willAdd_list;
            }else {Log.e("AAA","matched not c");return null;}


    }




    /**
     * One link of the search chain: it scans a single resource in the background, then on the main
     * thread appends its hits and starts the next link.
     */
    public class AsyncSearch extends AsyncTask<String, Cursor, List<String[]>>{
        String search;
        String verbatim;
        int index;

        @Override
        protected void onPreExecute() {
            // The maximum is the number of resources, so the progress can be set to the index of
            // the resource being scanned.
            pb.setIndeterminate(false);
            pb.setMax(resources.size());
        }

        @Override
        protected List<String[]> doInBackground(String... params) {

            search=params[0];
            verbatim =params[1];
            // Params are term, verbatim flag and resource index, matching what search() and
            // onPostExecute pass.
            index=Integer.valueOf(params[2]);

            String html = "";

            // Bytes are decoded with the platform default charset. A read failure leaves the text
            // empty, which gives no match.
            try {html = new String(resources.get(index).getData());} catch (IOException e) {e.printStackTrace();}
            // The HTML is converted to plain text before matching, so tags and attributes are not
            // searched.
            return findMatches(search, MyApp.getHtml(html).toString(),index);
        }

        @Override
        protected void onPostExecute(List<String[]> to_add) {

            // Null means this resource had no hit; the count label only changes when rows are
            // added.
            if(to_add!=null){
                adapter.items.addAll(to_add);
                count.setText(adapter.items.size()+" : تعداد نتایج ");
                // The highlight is the unpadded query, because findMatches pads only its own copy.
                adapter.highlight=search;
                adapter.notifyDataSetChanged();
            }

            Log.i("AAA","last id: "+ index);
            index++;
            // Search the next resource in a new task until all are done or the search is stopped
            if(index<resources.size() &&resume)
            {
                pb.setIndeterminate(false);
                pb.setProgress(index);
                task=new AsyncSearch();
                task.execute(search, verbatim, String.valueOf(index));
            }else
            {
                // Reached when the last resource is done or resume was cleared; this ends the
                // chain and hands input back to the field.
                if(pb.isShown()) pb.setVisibility(View.GONE);
                resume=false;
                edt.setEnabled(true);
                sv.requestFocus();
            }

        }
    }



}
