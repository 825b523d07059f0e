/*
 * Models one booth as a map cluster item, built from rows of a booth/item query. Each cursor row
 * gives one MapBooth with at most one item, and rows that share a booth id are folded together
 * with mergeFrom. The rectangle is stored in source coordinates. A MapProjection turns it into map
 * positions, so getPosition and the anchors need a projection set first, through the two-argument
 * constructor or setProjection. The item list, split by ListType, drives the counts, the marker
 * label, the title lists and the search snippets.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Level;
import me.welretor.model.ListType;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

public class MapBooth implements ClusterItem, Serializable {
    /**
     * Rectangle in source coordinates: (left, top) is one corner and (left + width, top + height)
     * is the opposite one, as createPolygon shows.
     */
    double top, height, left, width;
    /**
     * Grows through mergeFrom in row order; the single-item label texts read element 0.
     */
    ArrayList<BoothItem> items = new ArrayList<>();
    String boothId, boothName, levelId;

    /**
     * Transient, so it is null after deserialization until setProjection is called again.
     */
    private transient MapProjection projection;

    public MapBooth() { }

    /**
     * Reads the current row by the BoothColumns indexes, so the cursor must already be on a row
     * and must have been queried with BoothColumns.PROJECTION in that order.
     */
    public MapBooth(Cursor cursor) {
        boothId = cursor.getString(BoothColumns.BOOTH_ID);
        top = cursor.getDouble(BoothColumns.TOP);
        left = cursor.getDouble(BoothColumns.LEFT);
        width = cursor.getDouble(BoothColumns.WIDTH);
        height = cursor.getDouble(BoothColumns.HEIGHT);
        boothName = cursor.getString(BoothColumns.BOOTH_NAME);
        levelId = cursor.getString(BoothColumns.LEVEL_ID);
        String title = cursor.getString(BoothColumns.ITEMS_NAME);
        String description = cursor.getString(BoothColumns.ITEMS_DESCRIPTION);

        // A row adds an item only when its description is not blank, so booths can have no
        // entries.
        if(StringUtils.isNotBlank(description)) {
            // The list-type column is taken as a ListType ordinal; a value outside
            // 0..values().length-1 throws ArrayIndexOutOfBoundsException.
            items.add(new BoothItem(description, title, ListType.values()[cursor.getInt(BoothColumns.ITEMS_LIST_TYPE)]));
        }
    }

    public MapBooth(Cursor cursor, MapProjection projection) {
        this(cursor);
        this.projection = projection;
    }

    /**
     * Needs a non-null projection; with the plain cursor constructor it must be set through
     * setProjection first.
     */
    @Override
    public LatLng getPosition() {
        return projection.projectBooth(this);
    }

    @Override
    public String getTitle() {
        return boothName;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Uses the same fields as equals and leaves out items, so merged and unmerged copies of a
     * booth hash alike. Each double is folded by xor-ing the high and low halves of its bits.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = boothId.hashCode();
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(left);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(width);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + boothName.hashCode();
        result = 31 * result + (levelId != null ? levelId.hashCode() : 0);
        return result;
    }

    /**
     * Double.compare matches the doubleToLongBits hashing: two NaNs are equal, and 0.0 differs
     * from -0.0. The items list is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapBooth mapBooth = (MapBooth) o;

        if (Double.compare(mapBooth.top, top) != 0) return false;
        if (Double.compare(mapBooth.height, height) != 0) return false;
        if (Double.compare(mapBooth.left, left) != 0) return false;
        if (Double.compare(mapBooth.width, width) != 0) return false;
        if (!boothId.equals(mapBooth.boothId)) return false;
        if (!boothName.equals(mapBooth.boothName)) return false;
        return Objects.equals(levelId, mapBooth.levelId);

    }

    void setProjection(MapProjection projection) {
        this.projection = projection;
    }

    /**
     * Example: left 10, width 4, top 20, height 6 projects (14, 17), on the right edge and half a
     * height before top.
     */
    LatLng getLeftAnchor() {
        return projection.project(left + width, top - height / 2);
    }

    /**
     * The y offset works out to top + 4.5 * height. With top 20 and height 6 that is (10, 47).
     */
    LatLng getRightAnchor() {
        return projection.project(left, top + 2.5 * height + (height / 0.5));
    }

    LatLng getTopAnchor() {
        return projection.project(left+width, top);
    }

    LatLng getBottomAnchor() {
        return projection.project(left, top + height);
    }

    /**
     * Uses the projection passed in, not the field, and adds the corners in order around the
     * rectangle. Stroke and fill share the color, and z-index 1001 draws it above overlays with a
     * lower z-index.
     */
    com.google.android.gms.maps.model.PolygonOptions createPolygon(int color, MapProjection mapProjection) {
        LatLng p1 = mapProjection.project(this.left, this.top);
        LatLng p2 = mapProjection.project(this.left + this.width, this.top);
        LatLng p3 = mapProjection.project(this.left + this.width, this.top+this.height);
        LatLng p4 = mapProjection.project(this.left, this.top+this.height);

        return new com.google.android.gms.maps.model.PolygonOptions()
                .add(p1, p2, p3, p4)
                .strokeColor(color)
                .fillColor(color)
                .zIndex(1001.0F);
    }

    boolean hasSingleEntry() {
        return items.size() == 1;
    }

    boolean hasEntries() {
        return items.size() > 0;
    }

    /**
     * Matching ids are compared null-safely. Items are appended without removing duplicates, and
     * this booth keeps its own geometry and name.
     */
    void mergeFrom(final MapBooth other) {
        if(StringUtils.equals(boothId, other.boothId)) items.addAll(other.items);
    }

    int countExhibitors() {
        if(hasEntries())
            return CollectionUtils.countMatches(items, typeFilter(ListType.EXHIBITORS));
        return 0;
    }

    int countAgenda() {
        if(hasEntries())
            return CollectionUtils.countMatches(items, typeFilter(ListType.AGENDA));
        return 0;
    }

    /**
     * A lambda works here because the commons-collections Predicate has a single method. Enum
     * values are compared by identity.
     */
    private Predicate typeFilter(final ListType targetType) {
        return object -> matchesType(targetType, object);
    }

    private static boolean matchesType(final ListType targetType, Object object) {
        BoothItem item = (BoothItem) object;
        return targetType == item.type;
    }

    /**
     * Looks up the name of the {@link Level} with the corresponding {@code levelId}
     *
     * @return the name of this booth's {@link Level}
     */
    String getLocationName() {
        // Loads the stored level list again on every call. If no level id matches, the raw levelId
        // is returned as the name.
        Context context = WelreTorApplication.getInstance();

        List<Level> allLevels = AppPreferences.getMapLevels(context);

        for(Level level : allLevels) {
            if(level.getId().equals(levelId))
                return level.getName();
        }

        return levelId;
    }

    /**
     * With no items it returns an empty label. Otherwise it puts the agenda part first, then a
     * bullet when both parts are present, then the exhibitor part. Each part is an icon followed
     * by its text.
     */
    Spannable buildLabel(final Context context) {
        Spannable label;

        if(hasEntries()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            int exhibitors = countExhibitors();
            int agenda = countAgenda();

            if(agenda > 0) {
                spannableStringBuilder.append(" ");
                // The ImageSpan covers the single leading space, so the icon is drawn in place of
                // that character.
                spannableStringBuilder.setSpan(new ImageSpan(agendaIcon(context), android.text.style.ImageSpan.ALIGN_BOTTOM), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(" ");
                spannableStringBuilder.append(agendaText(context, exhibitors, agenda));
                spannableStringBuilder.append(" ");
            }
            if(agenda > 0 && exhibitors > 0) spannableStringBuilder.append("\u2022");
            if(exhibitors > 0) {
                spannableStringBuilder.append("  ");
                ImageSpan imageSpan = new ImageSpan(exhibitorIcon(context), android.text.style.ImageSpan.ALIGN_BOTTOM);
                String exhibitorText = exhibitorText(context, exhibitors, agenda);
                // Example: with only exhibitors the builder is two spaces, so exhibitorIdx is 2.
                // The span covers index 1, which makes the second space the icon, followed by a
                // space and the text.
                int exhibitorIdx = spannableStringBuilder.length();
                spannableStringBuilder.append(" ").append(exhibitorText);
                spannableStringBuilder.setSpan(imageSpan, exhibitorIdx - 1, exhibitorIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            label = spannableStringBuilder;
        }
        else {
            label = new SpannableString("");
        }

        return label;
    }

    /**
     * With exactly one agenda item and no exhibitors, it shows the first item's description
     * instead of a plural count.
     */
    private String agendaText(final Context context, int exhibitors, int agenda) {
        if(agenda == 1 && exhibitors == 0) {
            return items.get(0).description;
        }
        else if(agenda > 0) {
            return context.getResources().getQuantityString(R.plurals.microSessions, agenda, agenda);
        }
        else {
            return "";
        }
    }

    /**
     * Mirrors agendaText: one exhibitor and no agenda items gives the first item's description,
     * and more gives a plural count.
     */
    private String exhibitorText(final Context context, int exhibitors, int agenda) {
        if(exhibitors == 1 && agenda == 0) {
            return items.get(0).description;
        }
        else if(exhibitors > 0) {
            return context.getResources().getQuantityString(R.plurals.exhibitors, exhibitors, exhibitors);
        }
        else {
            return "";
        }
    }

    /**
     * setBounds gives the drawable its intrinsic size, since ImageSpan measures and draws the
     * drawable by its bounds.
     */
    private Drawable agendaIcon(final Context context) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_location_session);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private Drawable exhibitorIcon(final Context context) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_location_exhibitor);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    ArrayList<String> getAgendaTitles() {
        return getTitlesOfType(ListType.AGENDA);
    }

    /**
     * Collects the title field of each matching item, keeping the order of items.
     */
    private ArrayList<String> getTitlesOfType(final ListType listType) {
        final ArrayList<String> list = new ArrayList<>();
        if(hasEntries()) {
            int count = items.size();
            for(int i = 0; i < count; i++) {
                final BoothItem boothItem = items.get(i);
                if(boothItem.type == listType)
                    list.add(boothItem.title);
            }
        }
        return list;
    }

    /**
     * @return an array of styled {@link Spannable}s that highlight {@code searchTerm} in: <p>
     * 1. Comma-separated exhibitor names <p>
     * 2. Comma-separated agenda item names
     */
    Spannable[] buildSnippets(final String searchTerm) {
        // With no items, both array slots are null, so callers have to check each element.
        Spannable[] snippets;
        if(hasEntries()) {
            final StringBuilder exhibitors = new StringBuilder();
            final StringBuilder agenda = new StringBuilder();
            int count = items.size();
            for(int i = 0; i < count; i++) {
                BoothItem boothItem = items.get(i);
                if(boothItem.type == ListType.AGENDA) {
                    agenda.append(boothItem.description);
                    // The separator is decided by position in the whole item list, not within one
                    // type.
                    if(i!= count-1)
                        agenda.append(", ");
                }
                else if(boothItem.type == ListType.EXHIBITORS) {
                    exhibitors.append(boothItem.description);
                    if(i != count-1)
                        exhibitors.append(", ");
                }
            }
            Spannable exhs = highlightMatches(exhibitors.toString(), searchTerm);
            Spannable agns = highlightMatches(agenda.toString(), searchTerm);
            snippets = new Spannable[] {exhs, agns};
        }
        else snippets = new Spannable[2];
        return snippets;
    }

    /**
     * Matching ignores case because both strings are lowercased. Every occurrence gets a
     * background span of match.length().
     */
    private Spannable highlightMatches(final String source, final String match) {
        final Spannable spannable = new SpannableString(source);
        // Without this guard an empty match would keep finding an index and the loop would never
        // end.
        if (match.isEmpty()) return spannable;
        // Restarting at matchIndex + 1 lets matches overlap. Example: "Bakery, bake sale" with
        // "BAKE" marks [0,4) and [8,12).
        for(int matchIndex = source.toLowerCase().indexOf(match.toLowerCase()); matchIndex >= 0; matchIndex = source.toLowerCase().indexOf(match.toLowerCase(), matchIndex + 1)) {
            int matchEndIndex = matchIndex + match.length();
            spannable.setSpan(new BackgroundColorSpan(0x33529CCF), matchIndex, matchEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The index constants point into PROJECTION, so both must change together. Column 0 is queried
     * but never read here.
     */
    interface BoothColumns {
        String[] PROJECTION = {"booth._id", "booth.id", "booth.left", "booth.top", "booth.width", "booth.height", "booth.level_id", "booth.booth_name", "items.name", "items.id", "list.type"};

        int BOOTH_ID = 1;
        int LEFT = 2;
        int TOP = 3;
        int WIDTH = 4;
        int HEIGHT = 5;
        int LEVEL_ID = 6;
        int BOOTH_NAME = 7;
        int ITEMS_NAME = 8;
        int ITEMS_DESCRIPTION = 9;
        int ITEMS_LIST_TYPE = 10;
    }

    /**
     * A non-static inner class, so serializing an item also serializes its enclosing MapBooth.
     */
    class BoothItem implements  Serializable {
        String title, description;
        ListType type;

        /**
         * The cursor constructor passes the items.id column first and items.name second, so title
         * holds the item id and description the item name.
         */
        BoothItem(String title, String description, ListType type) {
            this.title = title;
            this.description = description;
            this.type = type;
        }
    }
}
