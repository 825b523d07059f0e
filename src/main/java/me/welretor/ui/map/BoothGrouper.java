package me.welretor.ui.map;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import me.welretor.model.Level;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * BoothGrouper builds a map of MapBooths grouped by the corresponding location name,
 * ordered by the display order of the levels. It also provides utility methods for handling searches.
 */
class BoothGrouper {

    private Cursor cursor;

    /**
     * Booths grouped by location name, ordered by the display order of the levels.
     * There is one booth per booth id, meaning the booth may have many MapBooth.BoothItems.
     */
    private Map<String, List<MapBooth>> groups;

    /**
     * The same comparator orders both groups and every returned result, so the keys keep level
     * display order.
     */
    private VenueOrderComparator comparator;

    BoothGrouper(Cursor cursor, List<Level> levels){
        this.cursor = cursor;
        comparator = new VenueOrderComparator(levels);
        // A TreeMap keyed by this comparator treats two names with the same display order as one
        // key.
        groups = new TreeMap<>(comparator);
    }


    /**
     * Iterates over a cursor, assembles {@link MapBooth}s, and sorts them by group.
     * @return the {@link MapBooth}s grouped by location name
     */
    Map<String, List<MapBooth>> readGroups() {
        TreeMap<String, MapBooth> boothsById = new TreeMap<>();
        while (cursor.moveToNext()) {
            MapBooth mapBooth = new MapBooth(cursor);
            // Rows that share a booth id merge their items into the first booth; a first row with
            // an empty name is skipped, so its id can start over on a later row.
            if (boothsById.containsKey(mapBooth.boothId)) {
                boothsById.get(mapBooth.boothId).mergeFrom(mapBooth);
            } else if(!mapBooth.boothName.isEmpty()){
                boothsById.put(mapBooth.boothId, mapBooth);
            }
        }

        sortAndGroup(new ArrayList<>(boothsById.values()), groups);

        // The caller gets a copy so changes to it do not change groups, which later searches rely
        // on.
        TreeMap<String, List<MapBooth>> result = new TreeMap<>(comparator);
        result.putAll(groups);
        return result;
    }

    /**
     * Sorts booths and groups them by location name. This builds on top of an existing map
     * to allow searching through grouped booths using the same method as grouping new booths.
     * @param booths a list of named booths
     * @param groups the grouped booths 
     */
    private void sortAndGroup(List<MapBooth> booths, Map<String, List<MapBooth>> groups) {
        // Booths are sorted by location name before grouping, so each group list keeps that
        // insertion order.
        Collections.sort(booths, new Comparator<MapBooth>() {
            @Override
            public int compare(MapBooth lhs, MapBooth rhs) {
                return lhs.getLocationName().compareTo(rhs.getLocationName());
            }
        });

        for(MapBooth mapBooth : booths) {
            if (groups.containsKey(mapBooth.getLocationName())) {
                groups.get(mapBooth.getLocationName()).add(mapBooth);
            } else {
                ArrayList<MapBooth> list = new ArrayList<>();
                list.add(mapBooth);
                groups.put(mapBooth.getLocationName(), list);
            }
        }
    }

    Map<String, List<MapBooth>> getRelatedBooths(String searchTerm, String key, MapBooth selectedBooth) {
        if(groups.containsKey(key)) {
            List<MapBooth> mapBooths = new ArrayList<>(groups.get(key));
            // The selected booth is left out of its own related list; it is removed only from the
            // copy.
            mapBooths.remove(selectedBooth);
            return filterBySearch(searchTerm, mapBooths);
        }
        else
            return new HashMap<>();
    }

    /**
     * Utility method to find a subset of all booths
     * @param search the term to look for in booth names and booth items
     * @return grouped booths whose name or any MapBooth.BoothItem contains the search term
     */
    Map<String, List<MapBooth>> searchBooths(final String search) {
        List<MapBooth> allBooths = new ArrayList<>();
        for(List<MapBooth> mapBooths : groups.values()) {
            allBooths.addAll(mapBooths);
        }
        return filterBySearch(search, allBooths);
    }


    private Map<String, List<MapBooth>> filterBySearch(final String search, List<MapBooth> booths) {
        Set<MapBooth> searchResults = new LinkedHashSet<>();
        
        CollectionUtils.select(booths, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                // First pass: keep booths whose name matches the search term.
                return StringUtils.containsIgnoreCase(((MapBooth) object).boothName, search);
            }
        }, searchResults);

        for(final MapBooth mapBooth: booths) {
            List<MapBooth.BoothItem> boothItems = new ArrayList<>();
            CollectionUtils.select(mapBooth.items, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return StringUtils.containsIgnoreCase(((MapBooth.BoothItem) object).description, search);
                }
            }, boothItems);
            
            if(!boothItems.isEmpty()) {
                // Matching items move to the front of the booth's own list; this sorts the shared
                // items list in place.
                Collections.sort(mapBooth.items, new Comparator<MapBooth.BoothItem>() {
                    @Override
                    public int compare(MapBooth.BoothItem lhs, MapBooth.BoothItem rhs) {
                        if (StringUtils.containsIgnoreCase(lhs.description, search) && StringUtils.containsIgnoreCase(rhs.description, search)) {
                            return lhs.description.compareTo(rhs.description);
                        } else if (StringUtils.containsIgnoreCase(lhs.description, search) && !StringUtils.containsIgnoreCase(rhs.description, search)) {
                            return -1;
                        } else if (!StringUtils.containsIgnoreCase(lhs.description, search) && StringUtils.containsIgnoreCase(rhs.description, search)) {
                            return 1;
                        }
                        return 0;
                    }
                });

                // A booth that matches by item is removed and added again, moving it to the end of
                // the insertion-ordered set.
                if(searchResults.contains(mapBooth)){
                    searchResults.remove(mapBooth);
                }
                    
                searchResults.add(mapBooth);
            }
        }

        TreeMap<String, List<MapBooth>> result = new TreeMap<>(comparator);
        sortAndGroup(new ArrayList<>(searchResults), result);
        return result;
    }


    private class VenueOrderComparator implements Comparator<String> {

        private List<Level> categories;

        @Override
        public int compare(String lhs, String rhs) {
            return compareByOrder(lhs, rhs);
        }

        VenueOrderComparator(List<Level> categories) {
            this.categories = categories;
        }

        public int compareByOrder(final String lhs, final String rhs) {
            Collection<Level> lhsCollection = CollectionUtils.select(categories, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return StringUtils.equals(((Level) object).getName(), lhs);
                }
            });
            Collection<Level> rhsCollection = CollectionUtils.select(categories, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return StringUtils.equals(((Level) object).getName(), rhs);
                }
            });

            // Each name must match a level, or next() on an empty collection throws
            // NoSuchElementException.
            Level l = lhsCollection.iterator().next();
            Level r = rhsCollection.iterator().next();

            // The sign of the display order difference sets the order; equal orders count as the
            // same key.
            return l.getDisplayOrder() - r.getDisplayOrder();
        }
    }
}
