package com.brilelia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brilelia.client.R;

/**
 * The search field of the search screen: holds the EditText R.id.et_searchtext_search.
 */
public class SearchText extends LinearLayout {

    public SearchText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_text, this, true);
    }
}
