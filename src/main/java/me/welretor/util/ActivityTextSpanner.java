package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.model.activityfeed.FeedTextSpan;

/**
 * Turns one span of a feed text (a mention, a hashtag, an item) into a link in the link color
 * that opens the span's route.
 */
public class ActivityTextSpanner {

    private final FeedTextSpan textSpan;

    public ActivityTextSpanner(FeedTextSpan textSpan) {
        this.textSpan = textSpan;
    }

    /**
     * Returns a copy of the text with the link added.
     */
    public SpannableString apply(Context context, SpannableString text, int linkColor) {
        // Copy first so the text passed in gets no link; the in-place method then writes to the
        // copy.
        SpannableString result = new SpannableString(text);
        applyMentionSpansInPlace(context, result, linkColor);
        return result;
    }

    /**
     * Adds the link to the text itself. A span that reaches past the end of the text is left out.
     */
    public void applyMentionSpansInPlace(Context context, Spannable text, int linkColor) {
        // Example: start 4 and length 6 cover characters 4 to 9, with end 10 exclusive.
        int start = textSpan.getStartIndex();
        int end = start + textSpan.getLength();
        // A negative start, an empty length or an end past the text would make setSpan throw; such
        // spans are skipped.
        if (start < 0 || textSpan.getLength() <= 0 || end > text.length()) {
            return;
        }
        // Exclusive at both ends, so text inserted right before or after the link does not join
        // it.
        text.setSpan(new RouteSpan(context, textSpan.getRoute(), linkColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class RouteSpan extends ClickableSpan {
        private final Context context;
        private final String route;
        private final int linkColor;

        RouteSpan(Context context, String route, int linkColor) {
            this.context = context;
            this.route = route;
            this.linkColor = linkColor;
        }

        @Override
        public void onClick(View widget) {
            // A span without a route still looks like a link but does nothing when tapped.
            if (route == null) {
                return;
            }
            Intent intent = DeepLinkRouter.createIntent(route, context, null);
            // A null intent from the router ends the tap without starting anything.
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super leaves out the default underline and theme link color.
            ds.setColor(linkColor);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
