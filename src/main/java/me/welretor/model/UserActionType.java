/*
 * Kinds of user action; UserSyncAction stores the ordinal, so reordering the constants changes
 * what stored rows mean.
 */
package me.welretor.model;

public enum UserActionType {
    LIKE, FOLLOWER, FOLLOWING, RATING, FAVORITE, SHOWUP, POLL, SURVEY_RESPONSE, SATISFACTION_RESPONSE
}
