/*
 * Shows an add-to-agenda toggle for one item, with a spinner that replaces the button while a
 * waitlist request is in flight. bind must come first, because the icon reflects whether
 * CacheManager holds the bound item as bookmarked. A click takes one of three paths set by cloud
 * config flags: a waitlist toggle through WaitlistController, the same toggle with the spinner
 * shown, or a background BookmarkJob. It then sends a metric and redraws the icon.
 * WaitlistController reports results back through the listener methods, which restore the button,
 * hide or show the no-network message and toast errors.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import me.welretor.AppPreferences;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.common.WaitlistController;
import me.welretor.config.ConfigKey;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.analytics.MetricBuilder;
import me.welretor.activity.ToolbarActivity;
import me.welretor.ui.dialog.RemoveFromAgendaDialogFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class BookmarkButton extends FrameLayout implements WaitlistController.WaitlistListener {

	@BindView(R.id.agenda_list_item_add_to_agenda_button) ImageButton mAddToAgendaButton;
	@BindView(R.id.agenda_list_item_loading_button) ProgressBar mProgressBar;

	private Context context;

	/**
	 * updateIcon shows addedDrawable while the item is not bookmarked and removedDrawable while it
	 * is.
	 */
	private Drawable addedDrawable;
	private Drawable removedDrawable;
	private Item item;

	protected MetricClickListener listener;

	private String viewTrackerName;

    /**
     * Controller for the latest waitlist request; its listener is cleared after a join result or
     * on detach, so later results do not reach this view.
     */
    private WaitlistController pendingRequest;

	/**
	 * Use this with if you need some action to be done outside of the bookmark
     * for instance for metrics
	 */
	public interface MetricClickListener {
		void onButtonClicked(String itemId);
	}

	public void setMetricButtonClickListener(MetricClickListener listenerIn) {
		listener = listenerIn;
	}

	public BookmarkButton(Context context) {
		this(context, null);
	}

	public BookmarkButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookmarkButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Builds the default drawables, keeps a passed removedIcon for the bookmarked state, and
	 * resets the spinner and icon.
	 */
	public void bind(Item item, Drawable removedIcon) {
		this.item = item;
		setupDrawables(removedIcon);
        refreshLoadingState();
	}

	/**
	 * A zero id keeps the current drawable. removedResId, tinted with the border color, becomes
	 * the not-bookmarked icon, and addedResId, tinted with the action bar color, becomes the
	 * bookmarked one.
	 */
	public void setIcons(int removedResId, int addedResId) {
		int actionBarColor = UiUtils.getActionBarColor(context);
		if (removedResId != 0) {
			addedDrawable = UiUtils.getMutableTintedDrawable(removedResId, context, ContextCompat.getColor(context, R.color.feed_target_background_border));
		}

		if (addedResId != 0) {
			removedDrawable = UiUtils.getMutableTintedDrawable(addedResId, context, actionBarColor);
		}

		updateIcon();
	}

    public void refresh(){
        updateIcon();
    }

	public void setViewTrackerConstant(String viewTrackerName) {
		this.viewTrackerName = viewTrackerName;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        // Dropping the listener keeps a late waitlist response from updating a detached view.
        if (pendingRequest != null) {
            pendingRequest.clearListener();
        }
		EventBus.getDefault().unregister(this);
	}

    @Override
    public void onJoinSuccess(ItemFavorite itemFavorite) {
        notifyAgendaAdded();
        refreshLoadingState();
        pendingRequest.clearListener();
    }

    @Override
    public void onJoinFailure(StatusCodeError error) {
        // A failed join also restores the button, and shows the server message when there is one.
        notifyAgendaAdded();
        refreshLoadingState();
        showError(error);
        pendingRequest.clearListener();
    }

    @Override
    public void onLeaveFailure(StatusCodeError error) {
        refreshLoadingState();
        notifyAgendaRemoved();
    }

    @Override
    public void onStateChanged() {

    }

    private void notifyAgendaAdded(){
        if(context instanceof ToolbarActivity){
            ((ToolbarActivity)context).hideNoNetworkMessage();
        }
    }

    private void notifyAgendaRemoved(){
        if(context instanceof ToolbarActivity){
            ((ToolbarActivity) context).showDefaultNoNetworkMessage();
        }
    }

    private void showError(StatusCodeError error){
        if(context!=null && error!=null && StringUtils.isNotBlank(error.getMessage())) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

	private void initView(Context context) {
		this.context = context;
		ButterKnife.bind(View.inflate(context, R.layout.bookmark_button, this));
		// Config lookups are skipped in layout preview. When the agenda is off, both this view and
		// its button are hidden and no click handler is attached.
		if (!isInEditMode()) {
			if (isAgendaEnabled()) {
				mAddToAgendaButton.setOnClickListener(this::onButtonClick);
			} else {
				setVisibility(GONE);
				mAddToAgendaButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * Waitlist mode takes priority over the custom-error flag, and a plain bookmark job is queued
	 * only when both are off. A custom listener replaces the built-in metric rather than adding to
	 * it.
	 */
	private void onButtonClick(View view) {
        if (item == null) {
            return;
        }

        if (isWaitlistEnabled()) {
           joinWaitlist();
        }else if (isFavoriteErrorEnabled()){
            leaveWaitlist();
        } else {
            addBookmark();
        }

        if (listener != null) {
            listener.onButtonClicked(item.getId());
        } else {
            trackToggle(item.getId());
        }

        // This redraw reads the cache as it stands right after the click; the job or the waitlist
        // callback can change it later.
        refresh();
	}

	private void setupDrawables(Drawable removedDrawable) {
		int actionBarColor = UiUtils.getActionBarColor(context);
		this.addedDrawable = UiUtils.getMutableTintedDrawable(R.drawable.add_to_agenda, context, ContextCompat.getColor(context, R.color.feed_target_background_border));
		if (removedDrawable != null) {
			this.removedDrawable = removedDrawable;
		} else {
			this.removedDrawable = UiUtils.getMutableTintedDrawable(R.drawable.added_to_agenda, context, actionBarColor);
		}
	}

    private void refreshLoadingState(){
        setLoadingState(false);
        updateIcon();
    }

    private void setLoadingState(boolean isLoading) {
        // Button visibility changes only when the agenda is on, so a finished request cannot
        // reveal a hidden button.
        mProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
        if (isAgendaEnabled()) {
            mAddToAgendaButton.setVisibility(isLoading ? GONE : VISIBLE);
        }
    }

    private void updateIcon() {
        if (mAddToAgendaButton != null && context != null) {
            // Reads the bound item's id, so bind must come before setIcons or refresh.
            boolean isAdded = CacheManager.getInstance().isBookmarked(item.getId());
            if (!isAdded) {
                mAddToAgendaButton.setImageDrawable(addedDrawable);
            } else {
                mAddToAgendaButton.setImageDrawable(removedDrawable);
            }
        }
    }

    private void addBookmark(){
        JobManagerSingleton.getInstance(context).addJobInBackground(new BookmarkJob(item));
    }

    private void joinWaitlist(){
        // If the item is already bookmarked, leaving asks for confirmation first; otherwise the
        // toggle starts at once, without the spinner.
        pendingRequest = new WaitlistController(item, item.getId());
        pendingRequest.setListener(this);
        if (CacheManager.getInstance().isBookmarked(item.getId())) {
            showRemoveWaitlistDialog(pendingRequest);
        } else {
            pendingRequest.toggleWaitlist();
        }
    }

    private void leaveWaitlist(){
        pendingRequest = new WaitlistController(item, item.getId());;
        pendingRequest.setListener(this);
        // This path always toggles at once with the spinner shown and never asks for confirmation.
        setLoadingState(true);
        pendingRequest.toggleWaitlist();
    }

    private void showRemoveWaitlistDialog(WaitlistController controller) {
		final RemoveFromAgendaDialogFragment fragment = RemoveFromAgendaDialogFragment.newInstance(item.getId());
		// Confirming runs the removal with the spinner on; the context must be a FragmentActivity
		// for the dialog to be shown.
		fragment.setListener(() -> executeWaitlistRemoval(controller));
		fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "removeFromWaitlistDialog");
	}

	private void executeWaitlistRemoval(WaitlistController controller) {
        setLoadingState(true);
        controller.toggleWaitlist();
	}

	private boolean isWaitlistEnabled() {
		return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.WAITLIST_ENABLED, false);
	}

	private boolean isFavoriteErrorEnabled() {
		return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_FAVORITE_CUSTOM_ERROR_MESSAGE, false);
	}

	private boolean isAgendaEnabled() {
		// The agenda counts as on when the config lacks the key, and it is always off for guest
		// users.
		return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_MY_AGENDA, true) && !AppPreferences.isGuestUser(context);
	}

	private void trackToggle(String itemId) {
		// ToggledTo is off when the cache already holds the item as bookmarked and on otherwise.
		// View falls back to list, AlgorithmId is left out when it is -1, and HeaderId is left out
		// when it is empty.
		MetricBuilder metricBuilder = MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("bookmarkButton")
				.withProperty("ItemId", itemId)
				.withProperty("Type", "item")
				.withProperty("ToggledTo", CacheManager.getInstance().isBookmarked(itemId) ? "off" : "on");
		if (StringUtils.isNotEmpty(viewTrackerName)) {
			metricBuilder.withProperty("View", viewTrackerName);
		} else {
			metricBuilder.withProperty("View", "list");
		}

		if (item.getAlgorithmId() != -1) {
			metricBuilder.withProperty("AlgorithmId", item.getAlgorithmId());
		}

		if (StringUtils.isNotEmpty(item.getHeaderId())) {
			metricBuilder.withProperty("HeaderId", item.getHeaderId());
		}

		metricBuilder.send();
	}
}
