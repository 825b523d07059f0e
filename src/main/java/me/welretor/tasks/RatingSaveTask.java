/*
 * Saves or removes a single item rating in the ratings table in the background. It then notifies
 * observers of the rated item's URI.
 */
package me.welretor.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.model.ItemRating;

public class RatingSaveTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ItemRating rating;
    private final boolean remove;

    public RatingSaveTask(Context context, ItemRating rating, boolean remove){
        this.remove = remove;
        // Keeps only the application context, so the running task does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.rating = rating;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (context != null) {
            // When remove is true the row is deleted by the rating's id. Otherwise the rating's
            // content values are inserted as a new row. Both paths then send the same item
            // notification.
            if (remove) {
                String[] args = { rating.getId() };
                context.getContentResolver().delete(ItemRatingsTable.contentUri, "rating_id = ?", args);
            } else {
                context.getContentResolver().insert(ItemRatingsTable.contentUri, rating.toContentValues());
            }

            context.getContentResolver().notifyChange(ItemRatingsTable.getItemUri(rating.getTarget().getId()), null);
        }
        return null;
    }
}
