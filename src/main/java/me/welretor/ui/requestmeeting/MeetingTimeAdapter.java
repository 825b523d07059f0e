/*
 * Shows a fixed list of three meeting lengths, each row with a clock icon, and turns a tap on a
 * row into an event on the default EventBus. RecyclerView calls onCreateViewHolder, which inflates
 * a row and creates the shared inflater on first use. It then calls onBindViewHolder, which sets
 * the row's label and its click listener. Binding reads strings and the icon through the
 * inflater's context, so at least one row must have been created before any row is bound.
 */
package me.welretor.ui.requestmeeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import me.welretor.events.Tagged;
import me.welretor.kcwmh.walmartevents.R;

public class MeetingTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily from the first parent's context and reused for every later row. bindRow also
     * takes its context from here.
     */
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a DetailRowHolder; viewType
        // plays no part in choosing a layout.
        bindRow((MeetingTimeAdapter.DetailRowHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MeetingTimeAdapter.DetailRowHolder viewHolder = inflateRow(parent, viewType);
        return viewHolder;
    }

    public MeetingTimeAdapter.DetailRowHolder inflateRow(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the list, while RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.request_details_row, parent, false);
        return new MeetingTimeAdapter.DetailRowHolder(view);
    }


    public void bindRow(MeetingTimeAdapter.DetailRowHolder holder, final int position) {

            holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.clock));
            // Only positions 0 to 2 reach this switch because getItemCount is 3; any other
            // position would keep whatever text the recycled row already had.
            switch (position) {
                case 0:
                    holder.detailText.setText(inflater.getContext().getString(R.string.fifteen_minutes));
                    break;
                case 1:
                    holder.detailText.setText(inflater.getContext().getString(R.string.thirty_minutes));
                    break;
                case 2:
                    holder.detailText.setText(inflater.getContext().getString(R.string.one_hour));
                    break;
            }

        // The listener is replaced on every bind and captures that bind's position, so a recycled
        // row always reports its current slot. For example, tapping the row at position 1 posts
        // 30.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (position) {
                    case 0:
                        // The posted number matches the row's label (15, 30 or 60) and is wrapped
                        // in a Tagged with tag 0; subscribers registered elsewhere receive it.
                        EventBus.getDefault().post(new Tagged<>(new ValueHolder<>(15), 0));
                        break;
                    case 1:
                        EventBus.getDefault().post(new Tagged<>(new ValueHolder<>(30), 0));
                        break;
                    case 2:
                        EventBus.getDefault().post(new Tagged<>(new ValueHolder<>(60), 0));
                        break;
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the three cases in both switches in bindRow.
        return 3;
    }



    /**
     * Looks up the icon and text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class DetailRowHolder extends RecyclerView.ViewHolder {

        TextView detailText;

        ImageView icon;

        public DetailRowHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.icon);
            detailText = (TextView) row.findViewById(R.id.detail_text);
        }
    }
}
