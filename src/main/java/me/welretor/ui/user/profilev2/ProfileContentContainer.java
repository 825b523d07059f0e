package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.DDContentFragmentContainer;
import me.welretor.ui.util.UiUtils;

/**
 * A container for the content of the User Profile page.
 * This view will expand to fill the page not taken by the header view.
 */
public class ProfileContentContainer extends LinearLayout {
	private int minHeight;

	public ProfileContentContainer(Context context) {
		this(context, null);
	}

	public ProfileContentContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Make sure our minimum height is at most a page;
		// Use the Content holder container as the measuring tool since the
		// user's profile should fill the page
		// Don't bother doing any of this if we're not inflated inside the main activity
		if (getContext() instanceof MainTabActivity) {
			final DDContentFragmentContainer containerView =
					(DDContentFragmentContainer) ((MainTabActivity) getContext()).findViewById(R.id.root_container);
			if (containerView != null) {
				containerView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The listener removes itself so the minimum height is set only
								// once, after the first layout.
								containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								// The 48dp taken off the full container height is left for the
								// header, e.g. a 1000px container at 2x density gives 904px.
								minHeight = containerView.getContainerHeight() - UiUtils.dpToPx(48, getContext());
								setMinimumHeight(minHeight);
							}
						});
			}
		}
	}
}
