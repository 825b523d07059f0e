/*
 * Shows one poll with up to five answers, either as a form that submits the chosen option or as
 * live results that refresh on a timer. The poll arrives in the arguments, either as a Poll object
 * or as an id that is fetched through ApiFacade and read back through PollLoader. Each fetch
 * result reaches PollRefreshListener, which restarts the loader; onLoadFinished then stores the
 * poll and rebinds. In results mode a progress ring animates over the refresh interval and
 * triggers the next fetch when it ends. pollCache records the answer sent, and together with the
 * end date it decides whether submitting is still allowed.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.Action;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Setter;
import butterknife.ViewCollections;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.activity.ToolbarActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.KeyValueStore;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.cache.CacheStore;
import me.welretor.events.Event;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;
import me.welretor.model.PollOption;
import me.welretor.model.RecentUsersSummary;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.ui.ProgressBarAnimation;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.views.ColoredButton;

public class PollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PollResult> {

    private Poll poll;
    private Context context;

    private CacheRetainFragment requestTracker;
    private String pollId;

    /**
     * This class never assigns this field; the injection in onCreate runs before any bind reads
     * it.
     */
    CacheStore pollCache;

    /**
     * Action bar colour read in onAttach and used for the button, the response count and the
     * progress ring.
     */
    private int accentColor;

    @BindView(R.id.send_button) ColoredButton mActionButton;
    @BindView(R.id.answers_container) LinearLayout mAnswersContainer;

    /**
     * Shown only in results mode, while mSubmitAnswerOnlyViews are shown only in submit mode.
     */
    @BindViews({R.id.refresh_progress_container, R.id.number_of_responses}) List<View> mShowResultsOnlyViews;
    @BindViews({R.id.default_progress_container}) List<View> mSubmitAnswerOnlyViews;
    /**
     * Exactly five answer slots: bindAnswers hides the slots beyond the poll's option count and
     * ignores any option past the fifth.
     */
    @BindViews({R.id.poll_item_1, R.id.poll_item_2, R.id.poll_item_3, R.id.poll_item_4, R.id.poll_item_5}) List<PollAnswerItemView> mAnswers;

    @BindView(R.id.refresh_progress) ProgressBar mRefreshProgressBar;
    @BindView(R.id.refresh_progress_loading) ProgressBar mRefreshProgressBarLoading;
    @BindView(R.id.poll_title) TextView mTitle;
    @BindView(R.id.number_of_responses) TextView mNumberOfResponses;

    /**
     * Recomputed by updateSubmitState on every bind; true selects submit mode.
     */
    private boolean canSubmit = true;

    private KeyValueStore apiClient;

    private ProgressBarAnimation progressAnimation;

    /**
     * Option picked in submit mode; it is set by a row click, which is also what enables the send
     * button.
     */
    private String selectedOptionId;

    private static final Setter<View, Integer> visibilitySetter = (view, value, i) -> view.setVisibility(value);

    /**
     * Applies select mode to each row; leaving select mode also removes the row's click listener,
     * so a shown result can no longer be picked.
     */
    private static final Setter<PollAnswerItemView, Boolean> selectModeSetter = new Setter<PollAnswerItemView, Boolean>() {
        @Override
        public void set(PollAnswerItemView view, Boolean value, int index) {
            view.setSelectMode(value);
            if (!value) {
                view.setOnClickListener(null);
            }
        }
    };

    private int refreshInterval;

    /**
     * Clears the highlight on a row; run over all rows before a new choice is marked.
     */
    private static final Action<PollAnswerItemView> deselectAction = new Action<PollAnswerItemView>() {
        @Override
        public void apply(PollAnswerItemView view, int val) {
            view.setAnswerSelected(false);
        }
    };
    /**
     * Main-looper handler used to post view updates from loader and store callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public static PollFragment newInstanceForPoll(Poll poll) {
        PollFragment fragment = new PollFragment();

        Bundle bundle = new Bundle();
        // Stored under ARGS; onCreate reads both keys, so the pollId field stays null for this
        // factory, and poll stays null for the other.
        bundle.putSerializable("ARGS", poll);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static PollFragment newInstanceForPollId(String pollId) {
        PollFragment fragment = new PollFragment();

        Bundle bundle = new Bundle();
        bundle.putString("pollId", pollId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public int getRefreshInterval() {
        // Never below 5000 ms: a set value of 3000 gives 5000, while 8000 stays 8000.
        return Math.max(5000, refreshInterval);
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier(getScreenName())
                .withProperty("PollId", (Object) getPollId())
                .send();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        accentColor = UiUtils.getActionBarColor(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WelreTorApplication) getActivity().getApplication()).getConfiguration().inject(this);

        pollId = getArguments().getString("pollId");
        poll = (Poll) getArguments().getSerializable("ARGS");

        requestTracker = new CacheRetainFragment();
        // Fetch results written to requestTracker's cache reach this listener.
        requestTracker.setCallback(new PollRefreshListener());

        apiClient = ((WelreTorApplication) getActivity().getApplication()).getApiEnvironment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.poll, container, false);

        ButterKnife.bind(this, view);

        // With an id, the loader and a network fetch both start; with only a Poll object it is
        // bound at once.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(pollId)) {
            LoaderManager.getInstance(this).restartLoader(1500, null, this);
            fetchPoll(pollId);
        } else {
            if (poll != null) {
                bindPollState();
            }
        }

        // Reads the stored interval for this poll before any results animation uses it.
        updateRefreshInterval();

        return view;
    }

    @Override
    public Loader<PollResult> onCreateLoader(int id, Bundle args) {
        return new PollLoader(context, new PollLoader.PollQuery(PollLoader.PollQueryScope.SINGLE_POLL, getPollId(), null));
    }

    @Override
    public void onLoadFinished(Loader<PollResult> loader, PollResult data) {
        if (this.isAdded()) {
            // No result, or a status of 2 or 3, triggers another fetch instead of a bind.
            if (data != null && data.getStatus() != 2 && data.getStatus() != 3) {
                // Only a list of exactly one poll is bound; any other size leaves the views
                // unchanged but still ends the loader.
                if (data.getPolls() != null && data.getPolls().size() == 1) {
                    poll = (Poll) data.getPolls().get(0);
                    bindPollState();
                    // Posted so the count, ring and percentages are set after bindPollState has
                    // rebuilt the rows; in results mode the ring restarts and the loading spinner
                    // is hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateResponseCount();
                            if (!canSubmit) {
                                mRefreshProgressBar.setVisibility(View.VISIBLE);
                                mRefreshProgressBarLoading.setVisibility(View.GONE);
                                updatePercentages();
                                if (progressAnimation != null) {
                                    mRefreshProgressBar.startAnimation(progressAnimation);
                                }
                            }
                        }
                    });
                }
                // Destroyed after each usable result; PollRefreshListener restarts it after the
                // next fetch.
                LoaderManager.getInstance(this).destroyLoader(1500);
            } else {
                fetchPoll(getPollId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PollResult> loader) {
        // Nothing to do here
    }

    private void updateRefreshInterval() {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(getPollId())) {
            // The interval is stored as a long under polls/<id> and clamped to at least 5000 ms,
            // e.g. a stored 2000 gives 5000.
            String pollResource = String.format("polls/%s", getPollId());
            setRefreshInterval(Math.max(5000, (int) apiClient.getLong(pollResource)));
        }
    }

    private void bindPollState() {
        // canSubmit must be recomputed first, because both modes read it through bindAnswers.
        updateSubmitState();
        if (canSubmit) {
            showSubmitMode();
        } else {
            showResultsMode();
        }
    }

    private void bindAnswers() {
        mTitle.setText(poll.getName());

        int responseCount = poll.getResponses().getCount();
        // The count both picks the plural form and fills its placeholder.
        mNumberOfResponses.setText(getResources().getQuantityString(R.plurals.responses, responseCount, responseCount));
        mNumberOfResponses.setTextColor(accentColor);

        List<PollOption> options = poll.getOptions();
        // Answer stored after a successful submit; it marks which row starts highlighted.
        String answeredOptionId = pollCache.getPollAnswer(poll.getId());
        for (int i = 0; i < 5; i++) {
            final PollAnswerItemView itemView = mAnswers.get(i);
            if (options.size() > i) {
                final PollOption option = options.get(i);
                // Selection is set here, before the caller applies select mode, because
                // setSelectMode reads it to choose the results background.
                itemView.setAnswerSelected(option.getId().equals(answeredOptionId));
                itemView.setVisibility(View.VISIBLE);
                itemView.setName(option.getName());
                itemView.setOptionId(option.getId());
                if (canSubmit) {
                    // A listener is attached only while submitting; results mode removes listeners
                    // through selectModeSetter.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All five rows are deselected and then the tapped one is marked, so
                            // only one row is highlighted at a time.
                            ViewCollections.run(mAnswers, deselectAction);
                            selectedOptionId = option.getId();
                            ((PollAnswerItemView) v).setAnswerSelected(true);
                            mAnswersContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                            mActionButton.setEnabled(true);
                        }
                    });
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    private void showSubmitMode() {
        // Rows are bound first so their selection state exists before selectModeSetter reads it.
        bindAnswers();
        ViewCollections.set(mShowResultsOnlyViews, visibilitySetter, View.GONE);
        ViewCollections.set(mSubmitAnswerOnlyViews, visibilitySetter, View.VISIBLE);
        ViewCollections.set(mAnswers, selectModeSetter, true);

        mActionButton.setup(getString(R.string.submit_your_response), accentColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create()
                        .withMetricType("action")
                        .withIdentifier("submitPollButton")
                        .withProperty("PollId", (Object) getPollId())
                        .send();
                // Switches to results before the request returns; pollCache is updated only in
                // submitAnswer's success callback.
                showResultsMode();
                submitAnswer(selectedOptionId);
            }
        });
        // Stays disabled until a row click enables it.
        mActionButton.setEnabled(false);

        setTitleResource(R.string.poll);
    }

    private String getPollId() {
        // A non-blank explicit id wins; otherwise poll must be set.
        return (org.apache.commons.lang3.StringUtils.isNotBlank(pollId)) ? pollId : poll.getId();
    }

    private void showResultsMode() {
        bindAnswers();
        ViewCollections.set(mShowResultsOnlyViews, visibilitySetter, View.VISIBLE);
        ViewCollections.set(mSubmitAnswerOnlyViews, visibilitySetter, View.GONE);
        ViewCollections.set(mAnswers, selectModeSetter, false);

        setTitleResource(R.string.poll_results);

        // Rebuilt on every results bind; it runs the ring from 0 to 100 over getRefreshInterval
        // milliseconds.
        progressAnimation = new ProgressBarAnimation(mRefreshProgressBar, 0, 100);
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Registers a listener on the poll's key; when addListener returns true the poll
                // is also fetched at once.
                if (apiClient.addListener(String.format("polls/%s", getPollId()), new KeyValueStore.Listener() {
                    @Override
                    public void onComplete() {
                        // The countdown's expiry calls this on an executor thread, and the fetch
                        // shows its progress in the views.
                        handler.post(() -> {
                            if (isAdded()) {
                                // isAdded guards the fetch because fetchPoll needs the host
                                // activity.
                                fetchPoll(poll.getId());
                            }
                        });
                    }
                })) {
                    fetchPoll(poll.getId());
                }
                // The finished ring gives way to the indeterminate spinner until onLoadFinished
                // restores it.
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshProgressBarLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Duration follows the refresh interval; PollRefreshListener updates it when a new
        // interval arrives.
        progressAnimation.setDuration(getRefreshInterval());
        progressAnimation.setInterpolator(new LinearInterpolator());
        mRefreshProgressBar.setProgressDrawable(UiUtils.getTintedDrawable(R.drawable.progress_circle, context, accentColor));
        mRefreshProgressBar.startAnimation(progressAnimation);
        updateResponseCount();
        updatePercentages();
    }

    private void updateResponseCount() {
        int responseCount = poll.getResponses().getCount();
        mNumberOfResponses.setText(getResources().getQuantityString(R.plurals.responses, responseCount, responseCount));
    }

    private void updatePercentages() {
        RecentUsersSummary responses = poll.getResponses();
        // With zero responses nothing is divided, and the rows keep their earlier percentages.
        if (responses.getCount() > 0 && responses.getOptions() != null) {
            Map<String, Integer> percentages = new HashMap<String, Integer>();
            for (RecentUsersSummary.OptionCount optionCount : responses.getOptions()) {
                // Each option's share is rounded to a whole percent, e.g. 1 of 3 responses gives
                // 33 and 2 of 3 gives 67.
                percentages.put(optionCount.getId(), (int) Math.round(100d * optionCount.getCount() / responses.getCount()));
            }

            for (int i = 0; i < 5; i++) {
                PollAnswerItemView itemView = mAnswers.get(i);
                try {
                    Integer percentage = percentages.get(itemView.getOptionId());
                    // Rows with no entry in the summary keep their current percentage.
                    if (percentage != null) {
                        itemView.setPercent(percentage);
                    }
                } catch (Exception e) {
                    Logger.error(Logger.defaultTag, e.getMessage(), e);
                }
            }
        }
    }

    private void fetchPoll(String pollId) {
        // Results land in requestTracker's cache; the host must be a ToolbarActivity for the
        // progress call below.
        ApiFacade.loadScheduleItem(pollId, requestTracker.getCache());
        ((ToolbarActivity) getActivity()).showRefreshProgress(true);
    }

    private void submitAnswer(final String optionId) {
        // On success it stores the answer in pollCache, opens the confirmation card and posts a
        // shouldRefresh event on the default EventBus.
        ApiFacade.sendMessage(optionId, poll.getId(), new ApiResponseListener<Object>() {
            @Override
            protected void onSuccess(ApiResponse<Object> response) {
                pollCache.setPollAnswer(poll.getId(), optionId);
                ConfirmationCardFragmentActivity.start(response.getConfirmation(), getActivity());
                EventBus.getDefault().post(new Event("shouldRefresh"));
            }
        });
    }

    private void updateSubmitState() {
        // Submitting is allowed only if no completed answer is cached and the current time is
        // before the poll's end date.
        canSubmit = !pollCache.hasCompletedPoll(poll.getId())
                && new Date().before(poll.getEndDate());
    }

    @Override
    public String getScreenName() {
        return "poll";
    }

    /**
     * Runs after each fetch result and rereads both the poll and its refresh interval.
     */
    private class PollRefreshListener implements CacheRetainFragment.ResultCallback {
        @Override
        public void onUpdate(Bundle resultData) {
            if (PollFragment.this.isAdded()) {
                // Restarting the loader rereads the poll, which onLoadFinished then binds.
                LoaderManager.getInstance(PollFragment.this).restartLoader(1500, null, PollFragment.this);
                updateRefreshInterval();
                if (progressAnimation != null) {
                    // Adjusts the running ring to the newly read interval.
                    progressAnimation.setDuration(getRefreshInterval());
                }
            }
        }

        @Override
        public void onComplete() {
            // Nothing to do here
        }

        @Override
        public void onError(Bundle resultData) {
            // Nothing to do here
        }
    }
}
