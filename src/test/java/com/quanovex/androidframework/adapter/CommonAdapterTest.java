/*
 * Checks CommonAdapter's row count and row views with and without data. It covers the optional
 * empty row, convert filling rows with the item and its position, and which recycled views are
 * reused.
 */
package com.quanovex.androidframework.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    /**
     * Reads the single text line of a simple_list_item_1 row.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listWithRowsAndWithTheEmptyRow() {
        Context context = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(context);
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public void convert(Wrapper<String> wrapper, String item) {
                // Appends the position so each row shows which index filled it.
                wrapper.setText(android.R.id.text1, item + wrapper.getPosition());
            }
        };
        assertEquals(0, adapter.getCount());
        adapter.setShowEmptyView(true);
        // With no items, turning on the empty view adds one placeholder row.
        assertEquals(1, adapter.getCount());
        View empty = adapter.getView(0, null, parent);
        // The placeholder is a bare TextView.
        assertEquals("暂无数据", ((TextView) empty).getText().toString());

        adapter.addList(new ArrayList<String>(Arrays.asList("a", "b")), true);
        assertEquals(2, adapter.getCount());
        // the recycled empty row is not a row of the list: a new row is made
        View row = adapter.getView(0, empty, parent);
        assertNotSame(empty, row);
        assertEquals("a0", text(row));
        // a row of the list is recycled
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("b1", text(row));
        // The row's tag is the Wrapper, which now holds the item "b".
        assertEquals("b", ((Wrapper<String>) row.getTag()).getData());
    }
}
