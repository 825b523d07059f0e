package me.welretor.model;

/**
 * A scan recorded for an item, as the items/{id}/scans endpoint returns it; callers use only the
 * common server fields.
 */
public class ItemScan extends BaseModel {
    private static final long serialVersionUID = 1L;
}
