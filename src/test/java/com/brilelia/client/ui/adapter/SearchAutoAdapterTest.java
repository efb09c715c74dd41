package com.brilelia.client.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchAutoAdapterTest {

    private static List<String> shown(SearchAutoAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).getContent());
        }
        return out;
    }

    private static void writeHistory(Context context, String history) {
        context.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
                .putString("search_history", history).commit();
    }

    @Test
    public void filtersTheWrittenHistory() {
        Context context = RuntimeEnvironment.getApplication();
        writeHistory(context, "android,game apps,phone,");
        SearchAutoAdapter adapter = new SearchAutoAdapter(context, -1, null);
        assertEquals(List.of("android", "game apps", "phone"), shown(adapter));
        adapter.performFiltering("ap");
        assertEquals(List.of("game apps"), shown(adapter));
        adapter.performFiltering("n");
        assertEquals(List.of("android", "phone"), shown(adapter));
        adapter.performFiltering("zz");
        assertEquals(0, adapter.getCount());
        adapter.performFiltering("");
        assertEquals(3, adapter.getCount());

        writeHistory(context, "apple,android,game apps,phone,");
        adapter.performFiltering("ap");
        adapter.initSearchHistory();
        assertEquals("a reload keeps the typed filter", List.of("apple", "game apps"), shown(adapter));
    }
}
