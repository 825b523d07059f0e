/*
 * Horizontal card of recommended sessions that reports impression metrics. loadSessions tags each
 * session found in the algorithm map with its algorithm id and a fresh header id. It keeps at most
 * five sessions whose start date is not in the future, binds them through the parent card and
 * sends one header impression listing them. While the card is attached, it receives the set of
 * visible positions and sends a card impression for each position whenever that set changes.
 * createItemView routes every bound item to createSessionView, which builds a fixed-size agenda
 * row.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.AgendaItem;
import me.welretor.util.DateUtils2;

public class SessionRecommendationCard extends AgendaCardView implements ListCardView.ImpressionListener {
    /**
     * Replaced on every loadSessions call. onVisibleItemsChanged indexes into it by position, so
     * reported positions must refer to this list.
     */
    private List<Item> sessions;
    private List<String> sessionIds;
    /**
     * The last set of visible positions reported; it is compared with the next report to skip
     * repeated impressions.
     */
    private Set<Integer> selectedPositions;
    /**
     * A new id per loadSessions call, shared by the header impression, every card impression and
     * each tagged item, so events from one load can be grouped.
     */
    private String headerId;
    @Override
    public View createItemView(Object item, int position) {
        return createSessionView((Item)item, position);
    }
    /**
     * Maps session id to algorithm id. It starts empty, so setItemAlgorithmMap must run before
     * loadSessions for sessions to be tagged.
     */
    Map<String, Integer> itemAlgorithmMap = new HashMap<>();

    public SessionRecommendationCard(Context context) {
        this(context, null);
    }

    public SessionRecommendationCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionRecommendationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.sessions = new ArrayList<Item>();
        this.sessionIds = new ArrayList<>();
        this.selectedPositions = new HashSet<Integer>();
    }

    public void setItemAlgorithmMap(Map<String, Integer> map){
        itemAlgorithmMap = map;
    }

    public List<Item> getSessions() {
        return sessions;
    }

    public void loadSessions(List<AgendaItem> agendaItems, String headerTitle) {
        headerId = ImageUtils.generateUuid();
        sessions = new ArrayList<Item>();
        sessionIds = new ArrayList<String>();
        // Cap on kept sessions. With eight eligible items, the loop stops right after the fifth is
        // added.
        int maxItems = 5;
        int count = 0;
        for(AgendaItem agendaItem : agendaItems) {
            Item item = agendaItem.getSession();
            // Tagging happens before the date filter, so a session that is then skipped has still
            // been tagged.
            if (!itemAlgorithmMap.isEmpty() && itemAlgorithmMap.containsKey(item.getId()) ) {
                item.setAlgorithmId(itemAlgorithmMap.get(item.getId()));
                item.setHeaderId(headerId);

            }
            // Only sessions whose start date is not in the future are kept and counted.
            if (!DateUtils2.isInFuture(item.getStartDate())) {
                sessions.add(item);
                sessionIds.add(item.getId());
                count ++;
            }
            // The check follows the add, so exactly five are kept when at least five qualify.
            if(count >= maxItems) {
                break;
            }

        }
        bindItems(sessions, headerTitle);

        // Sends nothing when no session was kept.
        trackHeaderImpression(sessions);
    }
	
	@Override
	protected void onAttachedToWindow() {
		 super.onAttachedToWindow();
		 // The listener is set only while attached and is cleared on detach, so impressions are
		 // reported only for an attached card.
		 setVisibleItemsListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		 super.onDetachedFromWindow();
		 clearVisibleItemsListener();
	}

    @Override
    public View createSessionView(Item item, int position) {
        // Inflated without a parent and then given FrameLayout params from dimension resources, so
        // every session card gets the same fixed size.
        View child = AgendaCursorAdapter.inflateItem(context, null);
        AgendaCursorAdapter.bindRecommendedItem(context, child, item, true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.agenda_list_simple_card_width),
                (int) context.getResources().getDimension(R.dimen.agenda_list_simple_card_height));
        child.setLayoutParams(params);
        return child;
    }

    @Override
    public void onVisibleItemsChanged(Set<Integer> positions) {
        // Only send new request if the new positions are different from the last request
        if (!positions.equals(this.selectedPositions)) {
            for (int position : positions) {
                Item item = sessions.get(position);
                trackCardImpression(item);
            }
        }
        this.selectedPositions = positions;
    }

    private void trackHeaderImpression(List<Item> sessionsList) {
        int count = sessionsList.size();
        // Each entry pairs a session id with its algorithm id; this local list shadows the field
        // of the same name.
        List<ScreenTypeResolver.NamedCount> sessionIds = new ArrayList<>();
        for(Item item : sessionsList){
            sessionIds.add(new ScreenTypeResolver.NamedCount(item.getId(), item.getAlgorithmId()));
        }
        if (count > 0) {
            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("sessionRecommendationHeader")
                    .withProperty("HeaderId", (Object) headerId)
                    .withProperty("RecommendationObjects", sessionIds)
                    .send();
        }
    }

    private void trackCardImpression(Item i) {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("sessionRecommendationCard")
                .withProperty("HeaderId", (Object) headerId)
                .withProperty("ItemId", (Object) i.getId())
                .withProperty("AlgorithmId", i.getAlgorithmId())
                .send();
    }

}
