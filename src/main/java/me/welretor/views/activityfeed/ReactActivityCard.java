/*
 * Shows a feed activity as a card rendered by a React Native component. At inflation,
 * applyCardStyle resolves the bundle URL from cloud config, falling back to a string resource. It
 * then loads the bundle file into a ReactManager and marks the card ready, or shows a no-content
 * stub on failure. renderReactCard builds a props bundle from the frame size and the serialized
 * activity, then starts the named component or, when the component type is unchanged, only updates
 * its props. Rendering first runs from the first onMeasure, and later bindComment calls re-render
 * directly, so measured, reactReady and reactStarted together gate rendering.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import me.welretor.config.ConfigKey;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedAction;
import me.welretor.reactsdk.DDResizeReactRootView;
import me.welretor.reactsdk.ReactManager;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ContentCacheSyncer;
import me.welretor.util.Logger;

public class ReactActivityCard extends ActivityInfoView implements ReactManager.ErrorListener {
    /**
     * Set once by the first onMeasure; only after that may bindComment render directly.
     */
    private boolean measured;
    /**
     * True only when applyCardStyle obtained a manager with no native error; renderReactCard does
     * nothing until then.
     */
    private boolean reactReady;
    /**
     * Set after a successful start or props update; a component switch unmounts the previous app
     * only when this is true.
     */
    boolean reactStarted = false;
    /**
     * Name of the mounted component; comparing it with the activity's component decides between
     * restarting and updating props.
     */
    String componentType;
    String activityId;
    ReactManager reactManager;
    DDResizeReactRootView reactRootView;

    private Activity2 activity;

    /**
     * Per-card Gson used to serialize the whole activity into the payload JSON.
     */
    Gson gson = ImageUtils.createGson();

    public String getComponentType() {
        return componentType;
    }

    public String getActivityId() {
        return activityId;
    }

    public ReactActivityCard(Context context) {
        this(context, null);
    }

    public ReactActivityCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(getResources().getDimension(R.dimen.new_card_corner_radius));
        setPreventCornerOverlap(false);
        setUseCompatPadding(false);
        setPadding(0, 0, 0, 0);
        setContentPadding(0, 0, 0, 0);
        setCardElevation(0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.react_card_view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyCardStyle();
    }

    /**
     * Invoked through the listener registered in renderReactCard; it hides the React view and
     * shows the no-content stub.
     */
    @Override
    public void onError(Exception ex) {
        showNoContent();
    }

    @Override
    protected void bindComment(FeedActivity activity) {
        // Stored for rendering; before the first measure pass, rendering is left to onMeasure.
        this.activity = (Activity2) activity;

        if (measured && reactStarted) {
            renderReactCard();
        }
    }

    /**
     * Runs from onFinishInflate. It leaves reactReady false when the URL is blank, the bundle file
     * is missing or the manager reports a native error. Only the last two cases show the
     * no-content stub, while a blank URL returns silently.
     */
    private void applyCardStyle() {
        if (reactManager == null) {
            String bundleUrl = CloudConfigFileManager.getConfigValue(getContext(), ConfigKey.REACT_ACTIVITY_CARD_URL);
            if(bundleUrl == null || bundleUrl.isEmpty()){
                bundleUrl = context.getString(R.string.default_react_cards_url);
            }
            // Also rejects a whitespace-only value, including one taken from the fallback
            // resource.
            if (org.apache.commons.lang3.StringUtils.isBlank(bundleUrl)) {
                return;
            }

            // Resolves the bundle URL to a local file; if that file is absent, the card shows no
            // content instead of starting React.
            File file = ReactUtils.getBundleFile(ReactUtils.buildBundleUrl(getResources(), bundleUrl), getContext());
            if (!file.exists()) {
                showNoContent();
                return;
            }

            // This manager supplies the ReactInstanceManager and receives the error listener
            // during rendering.
            reactManager = ReactManager.getInstance(getContext(), file);
        }

        if (reactManager.hasNativeError()) {
            showNoContent();
            return;
        }

        reactReady = true;
    }

    private void renderReactCard() {
        if (!reactReady) return;
        DDResizeReactRootView reactRootView = getReactRootView();

        // Continues when either the fresh lookup or the previously stored root view is non-null.
        if (reactRootView == null && this.reactRootView == null) return;

        String componentType = activity.getComponent();
        // getActivityId therefore exposes the group id, not the activity's own id.
        this.activityId = activity.getActivityGroupId();

        this.reactRootView = reactRootView;
        ReactInstanceManager reactInstanceManager = reactManager.getReactInstanceManager();
        // Registers this card for error callbacks; onDetachedFromWindow removes the registration.
        reactManager.addListener(this);

        try {
            JSONObject json = new JSONObject();
            JSONObject jsonAppProperties = new JSONObject();
            // Frame size is the view's current width and height in pixels.
            int width = getWidth();
            int height = getHeight();
            // Round-trips through a JSON string so fields can be added or removed on a JSONObject.
            JSONObject activityJSON = new JSONObject(gson.toJson(activity));
            // Check if any calls to action exist first, then populate the field
            List<FeedAction> actions = activity.getCallToAction();
            // Only the first call to action is sent, with its title upper-cased, so "Learn more"
            // becomes "LEARN MORE". With no actions or a null first title, any serialized
            // CallToAction field is dropped.
            if (!actions.isEmpty() && actions.get(0).getTitle() != null) {
                JSONObject cta = new JSONObject();
                cta.put("Title", actions.get(0).getTitle().toUpperCase());
                cta.put("Route", actions.get(0).getRoute());
                activityJSON.put("CallToAction", cta);
            }else{
                activityJSON.remove("CallToAction");
            }

            jsonAppProperties.put("width", width);
            jsonAppProperties.put("height", height);
            json.put("frame", jsonAppProperties);
            json.put("payload", activityJSON);

            // The props take the shape { frame: { width, height }, payload: activity } and are
            // converted to a Bundle.
            Bundle bundle = ContentCacheSyncer.toBundle(json);

            // A different component name requires a new React application, while the same name
            // only swaps props. On the first render componentType is null, so equals returns false
            // and the component starts.
            if (!componentType.equals(this.componentType)) {
                String oldComponentType = this.componentType;
                // The previous app is unmounted only if one was started, so a fresh root view is
                // never unmounted.
                if (reactStarted) {
                    reactRootView.unmountReactApplication();
                }

                this.componentType = componentType;

                reactRootView.startReactApplication(reactInstanceManager, componentType, bundle);

            } else {

                reactRootView.setAppProperties(bundle);

            }

            reactStarted = true;

        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener added in renderReactCard so the manager stops calling back into a
        // detached card.
        if (reactManager != null) reactManager.removeListener(this);
    }

    /**
     * Looks the view up by id first; otherwise it casts the first child of the card's first child,
     * which throws ClassCastException if that child is another type.
     */
    private DDResizeReactRootView getReactRootView() {

        if (findViewById(R.id.dd_resize_react_view) != null) {
            return ((DDResizeReactRootView) findViewById(R.id.dd_resize_react_view));
        }

        // Fall back to the first child of the card's content layout
        return ((DDResizeReactRootView) ((ViewGroup) getChildAt(0)).getChildAt(0));
    }

    /**
     * The stub is revealed only if the layout contains it; the React view is hidden either way.
     */
    private void showNoContent() {
        DDResizeReactRootView view = getReactRootView();
        view.setVisibility(View.GONE);
        View stubNoContent = findViewById(R.id.stub_no_content);
        if (stubNoContent != null) {
            stubNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Renders once on the first pass, before measured is set, so an activity bound earlier is
        // drawn here and later binds render directly.
        if (!measured) {
            renderReactCard();
            measured = true;
        }
    }
}
