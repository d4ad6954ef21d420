/*
 * Declares read access to a long key and two boolean flag queries.
 */
package com.s.keys;

@Deprecated
public interface FlaggedKey {
    public abstract boolean isPrimary();

    public abstract long getKey();

    public abstract boolean isExtended();
}
