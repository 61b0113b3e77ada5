/*
 * Binds search results to rows of the row_search layout, painting every non-overlapping occurrence
 * of the highlight string in the snippet yellow and showing the row's title column beside it. The
 * item list is held by reference, so the caller's later changes to it are what the adapter counts
 * and draws. A tap on any row is passed to the listener with the row's current adapter position.
 */
package com.prirotix.valve;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Search results: each row a String[] of snippet, href, resource id, book title and index.
 */
public class Adaper_RV_Search extends RecyclerView.Adapter<Adaper_RV_Search.MyViewHolder> {

    // The caller's own list object: it clears that list for a new search and appends here.
    List<String[]> items;
    /**
     * Query text to mark in each snippet, fixed when the adapter is built.
     */
    String highlight;
    private Context context;
    private OnAdapterInteractionListener listener;

    public interface OnAdapterInteractionListener {
        void onAdapterInteraction(View v, int position);
    }

    public Adaper_RV_Search(List<String[]> items, Context context, String highlight, OnAdapterInteractionListener listener) {
        this.items = items;
        this.context = context;
        this.highlight = highlight;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String matn = items.get(position)[0];
        SpannableString marked = new SpannableString(matn);
        // Each search resumes at the end of the previous match, so matches never overlap: "aaaa"
        // with highlight "aa" gets spans at 0 and 2, not at 1.
        for (int i = matn.indexOf(highlight); i >= 0; i = matn.indexOf(highlight, i + highlight.length())) {
            marked.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + highlight.length(), 0);
        }
        holder.tv_matn.setText(marked);
        // Column 3 of the row holds the book title.
        holder.tv_book.setText(items.get(position)[3]);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_matn;
        public TextView tv_book;

        public MyViewHolder(View view) {
            super(view);
            tv_matn = view.findViewById(R.id.tv_search_matn);
            tv_book = view.findViewById(R.id.tv_search_book);
            // The position is read at click time, not at bind time, so a recycled holder reports
            // the row it shows now.
            view.setOnClickListener(v -> listener.onAdapterInteraction(v, getAdapterPosition()));
        }
    }
}
