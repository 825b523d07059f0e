/*
 * Builds SpannableStrings for feed and profile text. It covers whole-text colour or weight
 * styling, clickable spans that open an item or profile screen, and activity-feed sentences where
 * each inserted value gets its own span. formatActivityFeedString formats a string resource with
 * display texts taken from its arguments. It then finds each text in the result and covers it with
 * the span chosen for that argument, with SeparatorSpan over the text between and around them. The
 * other factories span the whole input with SPAN_EXCLUSIVE_EXCLUSIVE, so text later added at
 * either end is not styled.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedEntry;
import me.welretor.spans.ItemSpan;
import me.welretor.spans.PersonSpan;
import me.welretor.spans.SeparatorSpan;
import me.welretor.spans.UserListSpan;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class SpanUtils {

    /**
     * Class name used as the log tag for span-building errors.
     */
    private static final String logTag = ClassNames.getClassName(SpanUtils.class);

    /**
     * The anonymous ForegroundColorSpan also switches the paint to bold in updateDrawState, which
     * a plain ForegroundColorSpan does not do.
     */
    public static SpannableString createColorSpan(String spanText, final int color) {
        SpannableString s = new SpannableString(spanText);
        s.setSpan(
                new ForegroundColorSpan(color) {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                },
                0,
                spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return s;
    }

    /**
     * Uses the fixed colour 0xff303030. With bold set it picks the default bold face; otherwise it
     * uses the sans-serif-light family at normal weight.
     */
    public static SpannableString createStyledSpan(String spanText, final boolean bold) {
        SpannableString s = new SpannableString(spanText);
        s.setSpan(
                new ForegroundColorSpan(0xff303030) {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff303030);
                        if (bold) {
                            ds.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            ds.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        }
                    }
                },
                0,
                s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return s;
    }

    public static SpannableString createDefaultSpan(String spanText) {
        return createStyledSpan(spanText, false);
    }

    /**
     * updateDrawState is overridden without calling ClickableSpan's version, so the link takes the
     * given colour and the default face and is not underlined. A click starts
     * ItemDetailsFragmentActivity for itemId and type through the given context.
     */
    public static SpannableString createClickableItemSpan(final Context context, String spanText, final String itemId, final String type,  final int color) {
        SpannableString s = new SpannableString(spanText);
        s.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent i = ItemDetailsFragmentActivity.newIntent(itemId, context, type);
                        context.startActivity(i);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setTypeface(Typeface.DEFAULT);
                    }
                },
                0,
                spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return s;
    }

    /**
     * Same link styling as createClickableItemSpan; a click opens ProfileDisplayFragmentActivity
     * for userId and service.
     */
    public static SpannableString createClickableProfileSpan(final Context context, String spanText, final String userId, final String service, final int color) {
        SpannableString s = new SpannableString(spanText);
        s.setSpan(
                new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setTypeface(Typeface.DEFAULT);
                    }

                    @Override
                    public void onClick(View widget) {
                        Intent i = ProfileDisplayFragmentActivity.newIntent(userId, context, service);
                        context.startActivity(i);
                    }
                },
                0,
                spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return s;
    }

    /**
     * The link text is the profile's display name and the click target is its id.
     */
    public static SpannableString createPersonSpan(Context context, UserProfile p, String serviceName, int linkColor) {
        return createClickableProfileSpan(context, p.getDisplayName(), p.getId(), serviceName, linkColor);
    }

    /**
     * Each argument maps to a display text and a span: a UserProfile to its display name with a
     * PersonSpan. A FeedEntry maps to its name with an ItemSpan when its data type is "item" in
     * any case, or a PersonSpan otherwise. A List maps to the num_users text for its size with a
     * UserListSpan, and anything else to toString with a SeparatorSpan. Person and item spans also
     * carry the feed activity id.
     */
    public static SpannableString formatActivityFeedString(Context context, FeedActivity item, int resId, Object... objects) {
        String str;
        String[] formatArray = new String[objects.length];
        CharacterStyle[] spanArray = new CharacterStyle[objects.length];
        int index = 0;
        for (int i = 0; i < objects.length; i++) {
            Object o = objects[i];
            if (o instanceof UserProfile) {
                UserProfile up = ((UserProfile) o);
                formatArray[i] = up.getDisplayName();
                spanArray[i] = new PersonSpan(context, up.getId(), item.getActivityId());
            } else if (o instanceof FeedEntry) {
                FeedEntry fe = (FeedEntry) o;
                formatArray[i] = fe.getName();
                if (fe.getDataType().equalsIgnoreCase("item")) {
                    spanArray[i] = new ItemSpan(context, fe.getId() + "", item.getActivityId());
                }  else {
                    spanArray[i] = new PersonSpan(context, fe.getId(), item.getActivityId());
                }
            } else if (o instanceof List) {
                List l = ((List) o);
                formatArray[i] = context.getString(R.string.num_users, Integer.toString(l.size()));
                spanArray[i] = new UserListSpan(context, l);
            } else {
                formatArray[i] = o.toString();
                spanArray[i] = new SeparatorSpan();
            }
        }
        // The texts are passed as the format arguments, and the search below expects them to
        // appear in argument order in the formatted result.
        str = context.getString(resId, (Object[]) formatArray);
        SpannableString spannableString = new SpannableString(str);

        try {
            int tempIndex;
            // Spans are placed by searching the formatted text, not from format positions. A
            // leading SeparatorSpan runs up to the first value, each value's span covers its first
            // occurrence after the previous value, and SeparatorSpans cover the gaps. Example: "A
            // liked B" from profile A and item entry B gives PersonSpan 0..1, SeparatorSpan 1..8
            // and ItemSpan 8..9.
            spannableString.setSpan(new SeparatorSpan(), 0, str.indexOf(formatArray[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempIndex = str.indexOf(formatArray[0]);
            for (int i = 0; i < formatArray.length; i++) {
                index = tempIndex + formatArray[i].length();
                spannableString.setSpan(spanArray[i], tempIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // set nicknames colored
                if (i < formatArray.length - 1) {
                    // Searching from the end of the previous value keeps repeated texts in order.
                    // If the next value is not found, indexOf gives -1 and setSpan throws.
                    tempIndex = str.indexOf(formatArray[i + 1], index);
                    spannableString.setSpan(new SeparatorSpan(), index, tempIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // set commas not colored
                }
            }
            String lastName = formatArray[formatArray.length - 1];
            // The trailing separator starts after the last occurrence of the last value, found
            // with lastIndexOf.
            index = str.lastIndexOf(lastName) + lastName.length();
            spannableString.setSpan(new SeparatorSpan(), index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.error(logTag, "Error creating spannable for activity feed string: " + str, e);
        }
        return spannableString;
    }
}
