/*
 * Shows a dialog for rating and commenting on an item, prefilled from the cached rating when there
 * is one. The item id, name and an optional activity id come in through the arguments and are read
 * in onCreate before the dialog is built. The submit button's handler is replaced once the dialog
 * is shown, so a rating of zero shows a toast and keeps the dialog open instead of closing it. A
 * valid rating is rounded and sent through a request presenter with the optional callback.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import me.welretor.common.RequestPresenter;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedEntry;
import me.welretor.views.DDRatingBar;

@SuppressLint("ValidFragment")
public class RatingDialogFragment extends DialogFragment {

    /**
     * These no-op handlers only give the builder a listener for each button; real submission is
     * handled by the listener installed in onDialogShown.
     */
    private static void onPositiveClick(DialogInterface dialog, int id) {}
    private static void onNegativeClick(DialogInterface dialog, int id) {}

    private AlertDialog dialog;
    private DDRatingBar ratingBar;
    private EditText commentField;

    private String itemId;
    private String itemName;
    /**
     * Null when the fragment was built from an Item, because that newInstance puts no
     * "activity_id" key.
     */
    private String activityId;

    /**
     * Passed on to the request presenter when a rating is submitted; it stays null unless
     * setCallback was called.
     */
    private com.birbit.android.jobqueue.AsyncAddCallback callback;

    // Required empty public constructor
    public RatingDialogFragment() {
    }

    public static RatingDialogFragment newInstance(FeedActivity ngActivity) {
        RatingDialogFragment rdf = new RatingDialogFragment();
        Bundle args = new Bundle();
        FeedEntry target = ngActivity.getTarget();
        args.putString("id", target.getId());
        args.putString("name", target.getName());
        args.putString("activity_id", ngActivity.getId());
        rdf.setArguments(args);

        return rdf;
    }

    public static RatingDialogFragment newInstance(Item item) {
        RatingDialogFragment rdf = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putString("id", item.getId());
        args.putString("name", item.getName());
        rdf.setArguments(args);
        return rdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        itemId = bundle.getString("id");
        itemName = bundle.getString("name");
        activityId = bundle.getString("activity_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.rate_review)
               .setPositiveButton(R.string.submit, (dialog, which) -> onPositiveClick(dialog, which))
               .setNegativeButton(R.string.cancel, (dialog, which) -> onNegativeClick(dialog, which));

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.rating_dialog, null);
        builder.setView(view);

        TextView itemNameView = view.findViewById(R.id.rating_dialog_item_name);
        ratingBar = view.findViewById(R.id.rating_dialog_item_rating);
        commentField = view.findViewById(R.id.rating_dialog_comment);

        itemNameView.setText(itemName);

        // A cached rating fills in both the stars and any non-blank comment, and the cursor is
        // placed after the comment; without one the bar starts at zero, which submit will reject.
        ItemRating itemRating = CacheManager.getInstance().getRating(itemId);
        if (itemRating != null) {
            ratingBar.setRating(itemRating.getRating());
            if (!org.apache.commons.lang3.StringUtils.isBlank(itemRating.getComments())) {
                commentField.setText(itemRating.getComments());
                commentField.setSelection(itemRating.getComments().length());
            }
        } else {
            ratingBar.setRating(0);
        }

        // The comment text is captured once here, so it reflects the prefilled comment and not
        // later edits.
        ratingBar.setAnalyticsInfo("item", itemId, commentField.getText().toString());

        dialog = builder.create();

        // The positive button can only be fetched once the dialog is shown, so its handler is
        // swapped in from the show listener.
        dialog.setOnShowListener(dialog -> onDialogShown(dialog));

        return dialog;
    }

    private void onDialogShown(final DialogInterface dialog) {
        // Setting the button's own click listener replaces the dialog's default handling, which
        // would otherwise close the dialog on every tap.
        Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onSubmitClicked(v));
    }

    private void onSubmitClicked(View view) {
        // Zero means no stars chosen; the dialog then stays open and only a toast is shown.
        if(ratingBar.getRating() > 0)
        {
            submitRating();
            dialog.dismiss();
        } else {
            Toast.makeText(getContext(), R.string.invalid_rating_toast, Toast.LENGTH_LONG).show();
        }
    }

    public void setCallback(com.birbit.android.jobqueue.AsyncAddCallback callback) {
        this.callback = callback;
    }

    private void submitRating() {
        RequestPresenter rp = new RequestPresenter(this.getActivity().getApplication(), this.callback);
        // The bar may report fractions, and rounding sends whole numbers, for example 3.5 becomes
        // 4 and 3.4 becomes 3.
        int rating = Math.round(ratingBar.getRating());
        rp.loadFiltered(itemId, rating, commentField.getText().toString(), this.activityId);
    }
}
