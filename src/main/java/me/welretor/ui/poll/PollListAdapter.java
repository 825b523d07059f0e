/*
 * Binds a list of Poll objects to list rows, each of which shows one poll on a PollCard inflated
 * from the poll_card_item layout.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;
import me.welretor.ui.cards.PollCard;

public class PollListAdapter extends ArrayAdapter<Poll> {
    /**
     * Kept so that getView can obtain a LayoutInflater.
     */
    private Context context;

    public PollListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    /**
     * Empties the adapter first, so a null list leaves it empty rather than keeping the old polls.
     */
    public void replaceItems(List<Poll> notificationList) {
        clear();
        if (notificationList != null) {
            addAll(notificationList);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a missing row is inflated, without a parent,
        // and then rebound below.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.poll_card_item, null);
        }

        Poll item = getItem(position);

        PollCard pollCard = convertView.findViewById(R.id.poll_item);
        pollCard.setPoll(item);
        // Every row is tagged with the same "polls" value, whatever the poll.
        pollCard.setTrackerViewSet("polls");

        return convertView;
    }
}
