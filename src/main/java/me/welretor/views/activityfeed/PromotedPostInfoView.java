/*
 * Shows a promoted post: the note text, an optional image and an optional call-to-action button,
 * and sends an impression metric on every bind. A group is reduced to its first activity. Tapping
 * the button opens a meeting request when the activity is promoted and its route ends in an id.
 * Any other tap follows the route as a deep link, with click tracking and the button title passed
 * along as an extra.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedAction;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.views.ColoredButton;

public class PromotedPostInfoView extends ActivityInfoView {

	public PromotedPostInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.promoted_post_activity_info;
	}
	
	@Override
	public void bindActivityWithSource(ActivityGroup group, String source) {
		// Stores the label, then binds only the first activity, so the group must be non-empty.
		sourceLabel = source;
		List<Activity2> actItemList = group.getActivities();
		final FeedActivity singleItem = actItemList.get(0);
		bindItem(singleItem, source);
	}

	@Override
	public void bindItem(final FeedActivity singleItem, String source) {	

		//set text
		TextView promotionText = findViewById(R.id.promoted_text);
		promotionText.setText(singleItem.getNotes());
		
		//set image if set
		List<Image> images = singleItem.getImages();
		// The image is shown only when the list has a non-null first entry.
		if (images != null && !images.isEmpty() && images.get(0) != null){
			setImageVisible(true);
				ImageView promotionImage = findViewById(R.id.promoted_image);
				String userImageUrl = images.get(0).getUrl();

				try {
					// A rejected URL is only logged, and the image view stays visible but empty.
					PicassoProvider.getPicasso(context).load(userImageUrl).fit().centerInside().into(promotionImage);
				} catch (IllegalArgumentException e) {
                    Logger.error("Image URL is null",e);
				}
		} else{
			setImageVisible(false);
		}
		
		//set call to action if set
		final List<FeedAction> callToActions = singleItem.getCallToAction();
		// The button is shown only when the first action has a non-empty title.
		if (callToActions != null && !callToActions.isEmpty() && callToActions.get(0) != null && !StringUtils.isEmpty((CharSequence) callToActions.get(0).getTitle())){
			ColoredButton cta = (ColoredButton) findViewById(R.id.promoted_call_to_action);
			// Keeps the call-to-action title to one line.
			cta.setMaxLines(1);
			setCallToActionVisible(true);
			
			cta.setupButton(callToActions.get(0).getTitle(), UiUtils.getActionBarColor(context), new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// itemId is the text after the last '/'. For example, "a/b/42" gives "42", and
					// a route with no '/' gives the whole route. A route ending in '/' gives empty
					// text, which takes the deep-link branch.
					String route = callToActions.get(0).getRoute();
					String itemId = null;
					if (StringUtils.isNotEmpty(route)) {
						itemId = route.substring(route.lastIndexOf("/") + 1);
					}
					// The meeting-request branch sends no click metric; only the deep-link branch
					// calls trackClick.
					if(singleItem.isPromotedActivity() && StringUtils.isNotEmpty(itemId)){
						openMeetingRequest(itemId);
					}else{
						Intent actionIntent = DeepLinkRouter.createIntent(route, context, singleItem.getActivityId());
						trackClick(singleItem);
						actionIntent.putExtra("TITLE", callToActions.get(0).getTitle());
						context.startActivity(actionIntent);
					}
				}
			});
		}else{
			setCallToActionVisible(false);
		}
		
		//tracking event
		trackImpression(singleItem);
	}

	/**
	 * GONE removes the view from layout, so a hidden button or image takes no space.
	 */
	private void setCallToActionVisible(boolean visible) {
		int visibility;
		visibility = visible ? View.VISIBLE : View.GONE;
		this.findViewById(R.id.promoted_call_to_action).setVisibility(visibility);
	}

	private void setImageVisible(boolean visible) {
		int visibility;
		visibility = visible ? View.VISIBLE : View.GONE;
		this.findViewById(R.id.promoted_image).setVisibility(visibility);
    }
    
	/**
	 * Promoted activities are tracked as "targetedOffer" with OfferId. Others are tracked as
	 * "promotedPost" with ActivityId and an Image flag computed by the same test bindItem uses to
	 * show the image.
	 */
	private void trackImpression(FeedActivity singleItem) {
		MetricBuilder metric = MetricBuilder.create();
		metric.withMetricType("impression");
		if(singleItem.isPromotedActivity()){
			metric.withIdentifier("targetedOffer");
			metric.withProperty("OfferId", (Object) singleItem.getActivityId());
		}else{
			metric.withProperty("ActivityId", (Object) singleItem.getActivityId());
			List<Image> images = singleItem.getImages();
			Boolean image;
			if (images != null && !images.isEmpty() && images.get(0) != null){
				image = true;
			}else{
				image = false;
			}
			metric.withProperty("Image", image);
			metric.withIdentifier("promotedPost");
		}
		metric.send();
	}	
	
	/**
	 * Uses the same identifier rule as trackImpression, with metric type "action".
	 */
	private void trackClick(FeedActivity singleItem) {
		MetricBuilder metric = MetricBuilder.create();
		metric.withMetricType("action");
		if(singleItem.isPromotedActivity()){
			metric.withIdentifier("targetedOffer");
			metric.withProperty("OfferId", (Object) singleItem.getActivityId());
		}else{
			metric.withIdentifier("promotedPost");
			metric.withProperty("ActivityId", (Object) singleItem.getActivityId());
		}
		metric.send();
	}
	
	/**
	 * The three id arguments after the context other than itemId are passed as null, and the
	 * source is given as EXHIBITOR_PROFILE.
	 */
	private void openMeetingRequest(String itemId) {
		Intent intent = RequestMeetingActivity.createIntent(context, null, itemId, null, null, null, RequestMeetingActivity.CallingSource.EXHIBITOR_PROFILE);
		context.startActivity(intent);
	}
	
}
