/*
 * Sort modes, persisted by ordinal in ContentList, so keep the order stable.
 */
package me.welretor.model;

public enum SortOrder {
    UNKNOWN, CHRONOLOGICAL, DISPLAYORDER, ALPHABETICAL
}
