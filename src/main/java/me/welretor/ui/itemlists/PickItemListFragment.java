/*
 * Turns the item list into a picker: tapping a row returns that item to the calling activity
 * instead of opening its details. Search is always on and automatic requery is off.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.model.Item;

public class PickItemListFragment extends ItemListFragment {    

    @Override
    protected void openItemDetails(AbsListView l, View v, int position, long id) {
        Cursor cursor = (Cursor)getListAdapter().getItem(position);
        Item item = new Item();
        String itemId = cursor.getString(1);
        String name = cursor.getString(4);
        item.setId(itemId);
        item.setName(name);
        
        // The result is the intent built from the fragment's arguments, with the picked item's id
        // (column 1) and name (column 4) added.
        Intent result = getIntent();
        result.putExtra("item", item);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();    
        
    }
    
    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public boolean shouldAutoRequery() {
        return false;
    }
    
}
