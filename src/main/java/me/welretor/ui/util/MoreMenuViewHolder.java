package me.welretor.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for the rows of the more menu. Every helper looks the view up by id in the row, and
 * a row without that id is skipped instead of failing.
 */
public class MoreMenuViewHolder extends RecyclerView.ViewHolder {

    /**
     * Takes a ViewGroup so the id lookups below search the row's children.
     */
    public MoreMenuViewHolder(ViewGroup itemView) {
        super(itemView);
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public ImageView findImageView(int id) {
        // Returns null when the id is missing. A view with the id that is not an ImageView throws
        // instead.
        return (ImageView) itemView.findViewById(id);
    }

    public void setText(int id, String text) {
        // Only a missing id is skipped. A view with the id that is not a TextView makes the cast
        // throw.
        TextView view = (TextView) findView(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setTextResource(int id, int textResId) {
        TextView view = (TextView) findView(id);
        if (view != null) {
            view.setText(textResId);
        }
    }

    public void setVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
