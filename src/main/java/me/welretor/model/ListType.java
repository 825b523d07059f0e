/*
 * List kinds; ContentList stores their ordinals, so reordering changes the meaning of saved rows.
 */
package me.welretor.model;

public enum ListType {
    REGULAR, AGENDA, EXHIBITORS, SPEAKERS, FILE, UNSPECIFIED
}
