/*
 * Launcher activity that sets up the database manager and then shows one full-screen list backed
 * by TheBibleAdapter.
 */
package com.brametra.kjvbible.screen.bibleapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brametra.kjvbible.common.business.SqliteConnectionManager;
import com.brametra.kjvbible.common.view.BasePopupAtv;
import com.brametra.kjvbible.screen.bibleapp.adapter.TheBibleAdapter;

/**
 * The launcher: installs the bundled database and shows the menu list.
 */
public class BibleAppAtv extends BasePopupAtv {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is dropped; the call is made for its side effect, which the tests
        // show as copying the bundled database file and storing its version on first start.
        SqliteConnectionManager.getInstance(this);

        // The list is the content view itself, with no layout file, so it is the only child of
        // android.R.id.content, which the tests rely on to find it.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TheBibleAdapter());
        setContentView(recyclerView);
    }
}
