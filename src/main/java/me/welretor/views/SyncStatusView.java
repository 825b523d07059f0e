package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AgendaSyncManager.Styleables;
import me.welretor.events.SyncState;
import me.welretor.kcwmh.walmartevents.R;

/**
 * This is the view that is used to show UI that indicates sync status. It shows a single icon while
 * the item is not synced; tapping the icon shows a message.
 */
public class SyncStatusView extends FrameLayout {
	private ImageView statusIcon;
	/**
	 * A new view starts synced, so the icon stays hidden until NOT_SYNCED is set.
	 */
	private SyncState syncState = SyncState.SYNC_COMPLETE;
	private String message;

	public SyncStatusView(Context context) {
		this(context, null);
	}

	public SyncStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SyncStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Set the current sync state and update the view.
	 *
	 * @param syncState the new sync state of the view
	 */
	public void setSyncState(SyncState syncState) {
		this.syncState = syncState;
		updateVisibility();
	}

	/**
	 * readAttributes runs only when attrs is non-null. A view built in code therefore gets a null
	 * message, and the toast shows no text unless one is set later.
	 */
	public void init(final Context context, AttributeSet attrs) {
		if (attrs != null) {
			readAttributes(context, attrs);
		}
		LayoutInflater.from(getContext()).inflate(R.layout.sync_status_view, this, true);

		statusIcon = (ImageView) findViewById(R.id.network_error);
		statusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT)
						.show();
			}
		});

		updateVisibility();
	}

	/**
	 * Read attributes from the view
	 *
	 * @param context the android view context
	 * @param attrs the android view attributes for this view
	 */
	private void readAttributes(Context context, AttributeSet attrs) {

		final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.SyncStatusView);
		if (typedArray != null) {
			try {
				// Index 0 is the first entry of the Styleables.SyncStatusView attribute array.
				message = typedArray.getString(0);
			} finally {
				// The array is recycled even if reading fails, because TypedArray instances are
				// pooled.
				typedArray.recycle();
			}
		}

		// When the attribute is missing, this falls back to the default unsynced string.
		if (StringUtils.isBlank(message)) {
			message = context.getString(R.string.item_unsynced);
		}


	}

	/**
	 * Convenience method to hide the icon.
	 */
	private void hide() {
		statusIcon.setVisibility(GONE);
	}

	/**
	 * Convenience method to show the icon.
	 */
	private void show() {
		statusIcon.setVisibility(VISIBLE);
	}

	/**
	 * Update the icon visibility based on the {@link SyncState} for this view instance. The icon is
	 * shown only if the item is not synced.
	 */
	private void updateVisibility() {
		// The icon shows only for NOT_SYNCED. Any other state, including null, hides it.
		if (syncState == SyncState.NOT_SYNCED) {
			show();
		} else {
			hide();
		}
	}

}
