/*
 * Shows agenda sessions in a ListCardView. Items come either from a Cursor, with each row turned
 * into an Item, or from a ready list given to setSessions, which binds them with dividers and
 * registers the view on EventBus. createItemView hands each Item to createSessionView, which
 * inflates and binds the row through AgendaCursorAdapter and wires detail navigation and bookmark
 * metrics. After a sync completes, onEvent refreshes the bookmark button on each shown row, and
 * onDetachedFromWindow unregisters the view.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.SyncState;
import me.welretor.jobs.JobStateEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.BookmarkButton;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class AgendaCardView extends ListCardView {

    /**
     * Null until setViewAllIntentOnClickListener is called; createClickListener returns it
     * unchanged.
     */
    private View.OnClickListener viewAllListener;
    /**
     * The id of the item hosting this card, set by setSessions and reported as ItemId in
     * session-detail metrics.
     */
    private String itemId;

    public AgendaCardView(Context context) {
        this(context, null);
    }

    public AgendaCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An empty cursor makes moveToFirst false, so an empty list is bound. The cursor is not closed
     * here.
     */
    public void setSessionsFromCursor(Cursor cursor, String title) {
        List<Item> items = new ArrayList<Item>();
        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor, true));
            } while (cursor.moveToNext());
        }
        bindItems(items, title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JobStateEvent event) {
        if(event.state == SyncState.SYNC_COMPLETE) {
            // getItemAt may return null for a position, and a view may lack a bookmark button.
            // Both cases are skipped, so scanning twice the row count never fails on missing
            // positions.
            int count = getNumRows() * 2;
            for(int i = 0; i < count; i++){
                View view = getItemAt(i);
                if(view != null){
                    BookmarkButton bookmarkButon = view.findViewById(R.id.agenda_list_bookmark_button);
                    if(bookmarkButon != null){
                        bookmarkButon.refresh();
                    }
                }
            }
        }
    }

    public void setSessions(List<Item> items, String itemId, String title, boolean showArrow) {
        // A single session changes the title field to the "session" string. bindItemsWithDividers
        // still receives the title argument.
        if (items.size() == 1) {
            this.title = WelreTorApplication.getInstance().getString(R.string.session);
        }
        bindItemsWithDividers(items, title, showArrow);
        this.itemId = itemId;
        // Registers for sync events unless already registered. onDetachedFromWindow unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setViewAllIntentOnClickListener(View.OnClickListener onClickListener) {
        this.viewAllListener = onClickListener;
    }


    public void trackSessionDetailClick(Item item, int index) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "microSessionCardItemButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Index", index)
                .withProperty("TargetItemId", (Object) item.getId())
                .send();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the registration made in setSessions. A later setSessions call registers the view
        // again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public OnClickListener createClickListener(List cards) {
        return viewAllListener;
    }

    private void trackBookmarkClick(String sessionId, int index) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("bookmarkButton")
                .withProperty("View", (Object) "item")
                .withProperty("Index", index)
                .withProperty("ItemId", (Object) sessionId)
                .withProperty("AssociatedViewItemId", (Object) sessionId)
                .send();
    }

    @Override
    public View createItemView(Object o, int index) {
        return createSessionView((Item) o, index);
    }

    /**
     * The index captured by both listeners is the position given by ListCardView, and it is
     * reported in the click metrics.
     */
    public View createSessionView(Item item, int index) {
        final Item session = item;
        View view = AgendaCursorAdapter.inflateItem(context, null);
        AgendaCursorAdapter.bindItem(context, view, item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSessionDetailClick(session, index);
                Intent intent = ItemDetailsFragmentActivity.newIntent(session.getId(), context);
                context.startActivity(intent);
            }
        });

        // The layout must contain agenda_list_bookmark_button, because it is used here without a
        // null check.
        BookmarkButton bookmarkButton = view.findViewById(R.id.agenda_list_bookmark_button);
        bookmarkButton.setIcons(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        bookmarkButton.setMetricButtonClickListener(new BookmarkButton.MetricClickListener() {
            @Override
            public void onButtonClicked(String itemId) {
                trackBookmarkClick(itemId, index);
            }
        });


        return view;
    }

    @Override
    public void trackImpression() {}
}
