/*
 * Builds Metric objects fluently from a type, an identifier and any number of metadata properties.
 * build checks the type and identifier, then wraps the identifier and properties in a
 * MetricContext whose version comes from a per-type integer resource. Property values are
 * normalized as they are added: ActivityId values lose their prefix, and values under known
 * identifier keys turn from numeric strings into ints. send builds and tracks in one call.
 */
package me.welretor.analytics;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class MetricBuilder {
    private static final String TAG = ClassNames.getClassName(MetricBuilder.class);
    /**
     * Keys whose values normalizeProperty converts to ints. contains() matches exactly and
     * case-sensitively, unlike the case-insensitive ActivityId check.
     */
    private static final List<String> identifierKeys = new ArrayList<>();

    static {
        identifierKeys.add("PollId");
        identifierKeys.add("ItemId");
        identifierKeys.add("ListId");
        identifierKeys.add("ListGroupId");
        identifierKeys.add("FilterId");
        identifierKeys.add("GroupId");
        identifierKeys.add("FilterGroupId");
        identifierKeys.add("SurveyQuestionId");
        identifierKeys.add("SatisfactionId");
        identifierKeys.add("SurveyId");
        identifierKeys.add("SurveyResponseId");
        identifierKeys.add("MessageId");
        identifierKeys.add("ActivityId");
        identifierKeys.add("UserId");
        identifierKeys.add("AssociatedViewItemId");
        identifierKeys.add("FileId");
        identifierKeys.add("TargetItemId");
        identifierKeys.add("FirstItemId");
        identifierKeys.add("Items");
        identifierKeys.add("DisplaySpeakers");
        identifierKeys.add("DisplayLinksAndFiles");
        identifierKeys.add("DisplaySessions");
        identifierKeys.add("LinkId");
        identifierKeys.add("Files");
        identifierKeys.add("sessionRecommendationHeader");
        identifierKeys.add("followRecommendationCard");
        identifierKeys.add("Groups");
        identifierKeys.add("CategoryDisplay");
    }

    private String identifier;
    private Metric metric;
    /**
     * Null values are never stored, and a later value for the same key replaces the earlier one.
     */
    private Map<String, Object> properties = new HashMap<>();

    private MetricBuilder(Metric metric) {
        this.metric = metric;
    }

    public static MetricBuilder create() {
        return new MetricBuilder(new Metric());
    }

    public static MetricBuilder forMetricAndIdentifier(String type, String identifier) {
        return create().withMetricType(type).withIdentifier(identifier);
    }

    public MetricBuilder withMetricType(String metricType) {
        metric.setMetricType(metricType);
        return this;
    }

    public MetricBuilder withIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public MetricBuilder withProperty(String key, Object value) {
        if (value != null) {
            value = normalizeProperty(key, value);
            properties.put(key, value);
        }
        return this;
    }

    /**
     * Throws IllegalArgumentException when the type or identifier is blank. The Metric's own
     * schema version is always 1, while the context carries the per-type version. Each call reuses
     * and returns the same Metric instance.
     */
    public Metric build() {
        if (org.apache.commons.lang3.StringUtils.isBlank(metric.getMetricType())) {
            Logger.error(TAG, "Metric type must be set");
            throw new IllegalArgumentException("Metric type must be set");
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(identifier)) {
            Logger.error(TAG, "Identifier type must be set");
            throw new IllegalArgumentException("Identifier must be set");
        }

        // The type check above must run first: resolveSchemaVersion switches on the type, and a
        // switch on a null string throws.
        final MetricContext context = new MetricContext(resolveSchemaVersion(), identifier);
        context.setMetaData(properties);
        metric.setContext(context);
        metric.setSchemaVersion(1);
        return metric;
    }

    public void send() {
        build().track();
    }

    /**
     * Types other than the eight listed fall back to version 1.
     */
    private int resolveSchemaVersion() {
        final Resources resources = WelreTorApplication.getInstance().getResources();

        switch (metric.getMetricType()) {
            case "impression":
                return resources.getInteger(R.integer.metric_impression_version);
            case "view":
                return resources.getInteger(R.integer.metric_view_version);
            case "checkpoint":
                return resources.getInteger(R.integer.metric_checkpoint_version);
            case "notification":
                return resources.getInteger(R.integer.metric_notification_version);
            case "state":
                return resources.getInteger(R.integer.metric_state_version);
            case "error":
                return resources.getInteger(R.integer.metric_error_version);
            case "session":
                return resources.getInteger(R.integer.metric_session_version);
            case "action":
                return resources.getInteger(R.integer.metric_action_version);
            default:
                return 1;
        }
    }

    /**
     * Example: ActivityId abc-42 becomes 42 and then, because ActivityId is also an identifier
     * key, the int 42. With no dash, indexOf gives -1, so the substring starts at 0 and the whole
     * value is kept.
     */
    private Object normalizeProperty(String key, Object value) {

        // strip the prefix before the first "-" from activity ids
        if (key.equalsIgnoreCase("ActivityId")) {
            // ActivityId values must be Strings, or this cast throws ClassCastException.
            String activityIdValue = (String) value;
            value = activityIdValue.substring(activityIdValue.indexOf("-") + 1);
        }

        // convert any itemIds
        if (identifierKeys.contains(key)) {
            if (value instanceof String) {
                // A result of 0 returns nothing here, so the value falls through and is stored
                // unchanged.
                int intValue = ImageUtils.parseIntOrZero((String) value);

                if (intValue != 0) {
                    return intValue;
                }

            } else if (value instanceof List) {
                List values = (List) value;

                // Only the first element decides the branch, and an empty list is returned
                // unchanged. For example, 12 and 7 as strings become the ints 12 and 7; any entry
                // giving 0 is dropped, so the list can shrink or end up empty.
                if (values.size() > 0 && values.get(0) instanceof String) {
                    List<String> stringValues = (List<String>) values;
                    List<Integer> intValues = new ArrayList<>();

                    for (String stringVal : stringValues) {
                        int intValue = ImageUtils.parseIntOrZero(stringVal);

                        if (intValue != 0) {
                            intValues.add(intValue);
                        }
                    }

                    return intValues;
                } else if (values.size() > 0 && values.get(0) instanceof ScreenTypeResolver.NamedCount) {
                    List<ScreenTypeResolver.NamedCount> stringNamedCounts = (List<ScreenTypeResolver.NamedCount>) values;
                    List<ScreenTypeResolver.IntPair> intValues = new ArrayList<>();

                    for (ScreenTypeResolver.NamedCount stringVal : stringNamedCounts) {
                        int intValue = ImageUtils.parseIntOrZero(stringVal.name);

                        if (intValue != 0) {
                            intValues.add(new ScreenTypeResolver.IntPair(intValue, stringVal.count));
                        }
                    }

                    return intValues;
                }
            }
        }

        // Values of any other type, and lists of other element types, are stored as given.
        return value;
    }
}
