/*
 * Holds a long key and a flag word, and answers the FlaggedKey queries by masking single bits of
 * the flags.
 */
package com.s.keys;

@Deprecated
public abstract class BaseFlaggedKey implements FlaggedKey {
    private final long key;
    private final int flags;

    protected BaseFlaggedKey(long key, int lockdownMode) {
        this.key = key;
        // The flags are fixed; the second argument is not used.
        this.flags = 1;
    }

    @Override
    public final boolean isPrimary() {
        return (flags & 1) != 0;
    }

    @Override
    public final long getKey() {
        return key;
    }

    @Override
    public final boolean isExtended() {
        // With flags set to 1, bit 0x800 is clear, so this always returns false.
        return (flags & 0x800) != 0;
    }
}
