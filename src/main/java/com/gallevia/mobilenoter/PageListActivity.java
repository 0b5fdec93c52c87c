/*
 * Lists saved pages found under .mobilenoter/pages on external storage. Each subdirectory whose
 * search_content.txt has a first line becomes an entry titled with that line. Entries are
 * collected once in onCreate before the adapter is set, and the adapter reads them by position.
 * Tapping an entry opens CustomPageViewActivity with that page's directory path as an extra.
 */
package com.gallevia.mobilenoter;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class PageListActivity extends ListActivity {

    private final ArrayList<PageEntry> entries = new ArrayList<PageEntry>();

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File extStorPath = Environment.getExternalStorageDirectory();
        // For example, with external storage at /mnt/sdcard this becomes
        // /mnt/sdcard/.mobilenoter/pages.
        final File pagesDir = new File(extStorPath, ".mobilenoter/pages");
        this.loadPages(pagesDir);
        this.setListAdapter(new PageListAdapter());
        final PageListActivity activity = this;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The list position indexes entries directly, since the adapter's count is
                    // entries.size().
                    activity.openPage(entries.get(position).pageDir.getPath());
            }
        });
    }

    private void openPage(final String dir) {
        final Intent intent = new Intent(this, CustomPageViewActivity.class);
        // This key must equal PAGE_DIR_PATH_KEY in CustomPageViewActivity, which reads it in
        // onResume.
        intent.putExtra("mobilenoter.customeditor.page_dir_path", dir);
        this.startActivity(intent);
    }

    private void loadPages(final File pagesDir) {
        if (pagesDir.exists() && pagesDir.isDirectory()) {
            for (final File pageDir : pagesDir.listFiles()) {
                // Only the first line is used, as the title. An empty file yields null and the
                // directory is skipped.
                final File searchContentFile = new File(pageDir, "search_content.txt");
                try {
                    final BufferedReader reader = new BufferedReader(new FileReader(searchContentFile));
                    try {
                        final String title = reader.readLine();
                        if (title != null) {
                            this.entries.add(new PageEntry(pageDir, title));
                        }
                    } finally {
                        reader.close();
                    }
                } catch (final IOException e) {
                    // A missing or unreadable file is logged, and the loop continues with the next
                    // directory.
                    e.printStackTrace();
                }
            }
        }
    }

    private final class PageListAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return entries.size();
        }

        @Override
        public final Object getItem(final int position) {
            return entries.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            // Inflates a new row only when there is no recycled view to reuse; a reused row just
            // gets its text replaced.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (TextView) inflater.inflate(R.layout.page_list_item, null);
            } else {
                view = convertView;
            }
            ((TextView) view).setText(((PageEntry) this.getItem(position)).title);
            return view;
        }
    }

    private final class PageEntry {
        private PageListActivity owner = PageListActivity.this;
        private final File pageDir;
        private final String title;

        public PageEntry(final File pageDir, final String title) {
            super();
            this.pageDir = pageDir;
            this.title = title;
        }
    }
}
