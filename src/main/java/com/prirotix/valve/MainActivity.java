/*
 * Parses the bundled epub asset once at start and lists its table of contents as expandable
 * headers, one per top-level entry. All deeper entries of a header are flattened into its
 * sub-items, each tagged with its depth. Header and section taps take the same path, opening Read
 * at the spine index of the tapped entry's resource, which is why the parsed book is kept in a
 * field. The search button lays the search fragment over the whole content and puts it on the back
 * stack, so Back removes it.
 */
package com.prirotix.valve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Launcher: the book's table of contents, and the way into the search.
 */
public class MainActivity extends AppCompatActivity implements MyHeaderItem.onHeaderClick, MySectionItem.onFehrestClick {

    Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try (InputStream epubInputStream = getAssets().open("valves.epub")) {
            book = new EpubReader().readEpub(epubInputStream);
        } catch (IOException e) {
            // A missing or unreadable asset stops the activity, since nothing below can work
            // without the book.
            throw new RuntimeException(e);
        }

        List<IFlexible> items = new ArrayList<>();
        for (TOCReference tocReference : book.getTableOfContents().getTocReferences()) {
            // Top-level entries get depth 0, and their sub-items start at 1.
            MyHeaderItem header = new MyHeaderItem(tocReference, 0, tocReference.getResourceId(), this);
            // A header is expanded by default; collapsed here, so the first tap shows its entries.
            header.setExpanded(false);
            addSections(header, tocReference.getChildren(), 1);
            items.add(header);
        }
        RecyclerView rv = findViewById(R.id.rv_fehrest);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new FlexibleAdapter<>(items));

        findViewById(R.id.btn_search).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Frag_Search.newInstance()).addToBackStack(null).commit());
    }

    /**
     * Depth-first and pre-order: a grandchild is added right after its parent with depth 2, and
     * every descendant hangs directly off the same header rather than nesting.
     */
    private void addSections(MyHeaderItem header, List<TOCReference> children, int depth) {
        for (TOCReference tocReference : children) {
            header.addSubItem(new MySectionItem(header, tocReference, depth, tocReference.getResourceId(), this));
            addSections(header, tocReference.getChildren(), depth + 1);
        }
    }

    @Override
    public void onHeaderClick(View v, TOCReference tocReference) {
        // Headers open their own chapter exactly as a section tap would.
        onFehrestClick(v, tocReference);
    }

    @Override
    public void onFehrestClick(View v, TOCReference tocReference) {
        startActivity(new Intent(this, Read.class)
                .putExtra(Read.ARG_INDEX, book.getSpine().getResourceIndex(tocReference.getResource())));
    }
}
