package com.prirotix.valve;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.siegmann.epublib.domain.Spine;

/**
 * Reader: shows the spine resource whose index the intent carries.
 */
public class Read extends AppCompatActivity {
    static final String ARG_INDEX = "index";

    // Filled and read by Frag_read, so the epub is parsed once per activity.
    Spine spine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Frag_read.newInstance("valves.epub", getIntent().getIntExtra(ARG_INDEX, 0)))
                    .commit();
        }
    }
}
