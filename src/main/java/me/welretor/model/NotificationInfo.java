package me.welretor.model;

/**
 * Server reply about a user's notifications; callers use only the common server fields.
 */
public class NotificationInfo extends BaseModel {
    private static final long serialVersionUID = 1L;
}
