package com.brilelia.client.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Base of the app's fragments: a tab title and icon (user centre tabs) and the number of rows the
 * fragment's list shows.
 */
public class BaseFragment extends Fragment {

    private String mTitle;
    private int mIconId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    /**
     * Data rows (headers and footers not counted) of the first ListView in this fragment's view;
     * 0 without one.
     */
    public int getListCount() {
        ListView list = findListView(getView());
        if (list == null) {
            return 0;
        }
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findListView(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
