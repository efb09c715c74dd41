package com.brilelia.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilelia.client.model.SearchAutoEntry;
import com.brilelia.client.ui.activity.SearchResultsActivity;

import java.util.ArrayList;

/**
 * Search history suggestions: the keywords SearchResultsActivity stored (newest first), narrowed
 * to those containing the typed text.
 */
public class SearchAutoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SearchAutoEntry> mHistory = new ArrayList<>();
    private ArrayList<SearchAutoEntry> mShown = new ArrayList<>();
    private String mFilter = "";

    /**
     * The caller's onClickListener handles only its own back button, so no row view takes it; a
     * tap on a row reaches the list's item click listener.
     */
    public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
        mContext = context;
        initSearchHistory();
    }

    /**
     * Reads the stored history again (prefs and key "search_history", comma-joined) and applies
     * the current filter to it.
     */
    public void initSearchHistory() {
        String history = mContext.getSharedPreferences(SearchResultsActivity.SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(SearchResultsActivity.SEARCH_HISTORY, "");
        mHistory.clear();
        String[] keywords = history.split(",");
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].length() > 0) {
                mHistory.add(new SearchAutoEntry().setId(String.valueOf(i)).setContent(keywords[i]));
            }
        }
        performFiltering(mFilter);
    }

    /**
     * Shows the entries containing the text, all of them when it is empty.
     */
    public void performFiltering(CharSequence prefix) {
        mFilter = prefix == null ? "" : prefix.toString();
        mShown.clear();
        for (SearchAutoEntry entry : mHistory) {
            if (entry.getContent().contains(mFilter)) {
                mShown.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public SearchAutoEntry getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mShown.get(position).getContent());
        return convertView;
    }
}
