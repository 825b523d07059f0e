/*
 * Feeds a RecyclerView from a mixed list in which String entries are section headers and MapBooth
 * entries are selectable locations. getItemViewType picks the row type from each entry's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry back to
 * that class to bind it. The list is the owner's own object, not a copy, so the owner refills it
 * and then calls notifyDataSetChanged. setSearchText sets the mode that decides whether a location
 * row shows its label or its search snippets, and row taps go to OnLocationSelectedListener.
 */
package me.welretor.ui.map;

import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class LocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the owner makes show up on the next notify.
     */
    private List<Object> items;
    private final int VIEW_TYPE_LOCATION = 1;
    private final int VIEW_TYPE_SEPARATOR = 2;
    /**
     * Starts empty, with mode 2 as for a blank search, so rows show the label until text is typed.
     */
    private String searchText = "";
    /**
     * Mode 2 shows each booth's label as the subtitle; mode 1 shows the exhibitor and session
     * snippets that match searchText.
     */
    private int displayMode = 2;
    private OnLocationSelectedListener listener;

    LocationSearchAdapter(List<Object> items, OnLocationSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_SEPARATOR:
                View separator = inflater.inflate(R.layout.v4_list_seperator, parent, false);
                viewHolder = new SeparatorViewHolder(separator);
                break;
            // Every view type other than the separator, including the -1 given for an entry of
            // neither class, gets the location layout.
            default:
                View v = inflater.inflate(R.layout.maps_location_search_item, parent, false);
                viewHolder = new LocationViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binds by the holder's own view type, and each cast assumes the entry at this position is
        // of the class that type was made for.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_SEPARATOR:
                SeparatorViewHolder sepViewHolder = (SeparatorViewHolder) viewHolder;
                sepViewHolder.bind((String) items.get(position));
                break;
            default:
                LocationViewHolder locationViewHolder = (LocationViewHolder) viewHolder;
                locationViewHolder.bind((MapBooth) items.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A MapBooth gives 1, a String gives 2, and anything else gives -1.
        if (items.get(position) instanceof MapBooth) {
            return VIEW_TYPE_LOCATION;
        } else if (items.get(position) instanceof String) {
            return VIEW_TYPE_SEPARATOR;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * @param displayMode What kind of search items this adapter will display
     */
    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Sets the displayed subtitle of each location item depending on whether the search string is blank
     * @param text the search text currently in the search field
     */
    void setSearchText(String text) {
        // Blank text, which StringUtils.isBlank counts as null, empty or whitespace-only, selects
        // mode 2, and anything else selects mode 1. Nothing is refreshed here; rows pick up the
        // new mode the next time they are bound.
        searchText = text;
        if(org.apache.commons.lang3.StringUtils.isBlank(searchText)) {
            setDisplayMode(2);
        }else {
            setDisplayMode(1);
        }
    }

    interface OnLocationSelectedListener {
        /**
         * Called when a location item is selected in the list
         * @param location Selected location
         */
        void onLocationSelected(MapBooth location);
    }

    /**
     * ViewHolder that will be applied to location items in the RecyclerView {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView sessionItemsView;
        TextView exhibitorItemsView;

        LocationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.list_title);
            subtitleView = (TextView) itemView.findViewById(R.id.list_subtitle);
            sessionItemsView = (TextView) itemView.findViewById(R.id.list_search_sessionItems);
            exhibitorItemsView = (TextView) itemView.findViewById(R.id.list_search_exhibitorItems);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the listener gets the entry now
                    // at this row's position rather than the one it was first bound to.
                    listener.onLocationSelected((MapBooth) items.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Updates the view of the ViewHolder with data from the {@link MapBooth} that it is related to
         */
        void bind(MapBooth location) {
            titleView.setText(location.boothName);
            // Label mode shows the subtitle with an 8dp bottom padding and hides both snippet
            // views.
            if(displayMode == 2) {
                subtitleView.setText(location.buildLabel(subtitleView.getContext()));
                subtitleView.setPadding(subtitleView.getPaddingLeft(), subtitleView.getPaddingTop(), subtitleView.getPaddingRight(), UiUtils.dpToPx(8, subtitleView.getContext()));
                subtitleView.setVisibility(View.VISIBLE);
                sessionItemsView.setVisibility(View.GONE);
                exhibitorItemsView.setVisibility(View.GONE);
            }else {
                subtitleView.setVisibility(View.GONE);

                // buildSnippets gives the exhibitor snippet at index 0 and the session snippet at
                // index 1; each view is shown only when its snippet is not blank.
                Spannable[] snippets = location.buildSnippets(searchText);
                Spannable exhibitorSnippet = snippets[0];
                Spannable sessionSnippet = snippets[1];

                if (!org.apache.commons.lang3.StringUtils.isBlank(exhibitorSnippet)) {
                    exhibitorItemsView.setVisibility(View.VISIBLE);
                    exhibitorItemsView.setText(exhibitorSnippet);
                } else {
                    exhibitorItemsView.setVisibility(View.GONE);
                }

                if (!org.apache.commons.lang3.StringUtils.isBlank(sessionSnippet)) {
                    sessionItemsView.setVisibility(View.VISIBLE);
                    sessionItemsView.setText(sessionSnippet);
                } else {
                    sessionItemsView.setVisibility(View.GONE);
                }

                // The 8dp bottom padding goes to the exhibitor view when it is visible, and
                // otherwise to the session view, whether or not that one is shown.
                if (exhibitorItemsView.getVisibility() == View.VISIBLE) {
                    exhibitorItemsView.setPadding(exhibitorItemsView.getPaddingLeft(), exhibitorItemsView.getPaddingTop(), exhibitorItemsView.getPaddingRight(), UiUtils.dpToPx(8, exhibitorItemsView.getContext()));
                } else {
                    sessionItemsView.setPadding(sessionItemsView.getPaddingLeft(), sessionItemsView.getPaddingTop(), sessionItemsView.getPaddingRight(), UiUtils.dpToPx(8, sessionItemsView.getContext()));
                }
            }
        }
    }

    /**
     * ViewHolder that will be applied to location separator items in the RecyclerView {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     */
    private class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SeparatorViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.list_section_separator_text);
        }

        /**
         * Updates the view of the ViewHolder with the separator text
         */
        void bind(String text) {
            titleView.setText(text);
        }
    }
}
