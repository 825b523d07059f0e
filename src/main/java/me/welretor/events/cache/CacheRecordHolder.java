/*
 * Stores one CacheType.CacheKind value in a private field set at construction.
 */
package me.welretor.events.cache;

import me.welretor.cache.channel.CacheType;

public class CacheRecordHolder {

    private CacheType.CacheKind kind;

    public CacheRecordHolder(CacheType.CacheKind kind) {
        this.kind = kind;
    }
}
