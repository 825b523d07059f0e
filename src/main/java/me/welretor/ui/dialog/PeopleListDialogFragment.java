/*
 * Shows a list of people in a dialog, each row with a picture and a name, and opens a detail
 * screen when a row is tapped. The people and the title can be set before or after the view
 * exists: each setter stores its value, and the value is applied either at once or later when
 * onCreateView runs. Tapping a row picks the target screen from the person's type, opening a
 * profile for users and item details for speakers.
 */
package me.welretor.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView.PersonItem;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView.PersonItem.PersonListItemType;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.Logger;
import me.welretor.views.CircularPersonView;

public class PeopleListDialogFragment extends DialogFragment {

    private ListView listView;
    /**
     * Built in setPeople; stays null until then, in which case onCreateView leaves the list
     * without an adapter.
     */
    private PeopleAdapter adapter;
    private String title;

    public PeopleListDialogFragment() {}

    public void setPeople(List<? extends PersonItem> people) {
        adapter = new PeopleAdapter(people);
        // Before onCreateView there is no list yet, and onCreateView binds the stored adapter
        // later; this branch covers people set after the view exists.
        if(listView != null) {
            bindAdapter();
        }
    }

    public void setDialogTitle(String title) {
        this.title = title;
        // Before the dialog exists the title is only stored, and onCreateView applies it.
        if (getDialog() != null) {
            getDialog().setTitle(this.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = (ListView) inflater.inflate(R.layout.people_list_dialog, container);
        // A blank or unset title falls back to the generic people string.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(title)) {
            getDialog().setTitle(title); 
        } else {
            getDialog().setTitle(R.string.people);
        }
        setStyle(0, R.style.v3_people_dialog_theme);
        // Covers the case where setPeople ran before the view existed.
        if(adapter != null) {
           bindAdapter();
        }

        return listView;
    }

    private void bindAdapter() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent intent;
                // The id and type are read through the adapter, so rows map to the same list the
                // adapter displays.
                String personId = adapter.getId(position);
                PersonListItemType personType = adapter.getPersonType(position);
                switch (personType) {

                    case USER:
                        intent = ProfileDisplayFragmentActivity.newIntent(personId, getActivity());
                        break;

                    case SPEAKER:
                        intent = ItemDetailsFragmentActivity.newIntent(personId, getActivity());
                        break;

                    // Any type other than USER or SPEAKER is logged and then rejected with an
                    // exception, so no activity is started for it.
                    default:
                        Logger.logError("DD", "HorizontalPersonListView hidden because of invalid PersonType");
                        throw new IllegalArgumentException();
                }
                getActivity().startActivity(intent);
            }
        });
    }

    private class PeopleAdapter extends BaseAdapter {
        
        /**
         * Held as given, not copied, so later changes to the caller's list show up in getCount and
         * getView.
         */
        protected List<? extends PersonItem> people;

        public PeopleAdapter(List<? extends PersonItem> people) {
            this.people = people;
        }

        public String getName(int pos) { return people.get(pos).getLastName(); }

        public String getImageUrl(int pos) { return people.get(pos).getFirstName(); }

        public String getId(int position) {
            return people.get(position).getId();
        }

        public PersonListItemType getPersonType(int position) {
            return people.get(position).getPersonType();
        }

        @Override
        public int getCount() {
            return people.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position doubles as the item id.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return people.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused as is, and only a fresh one is inflated, so every
            // field below must be reset for each position.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.people_list_dialog_item, null);

            String imageUrl = getImageUrl(position);
            String name = getName(position);


            CircularPersonView picture = convertView.findViewById(R.id.people_grid_dialog_item_picture);
            TextView nameView = convertView.findViewById(R.id.people_grid_dialog_item_name);
            
            nameView.setText(name);
            picture.setPerson(imageUrl, name);
            return convertView;
        }
    }
}
