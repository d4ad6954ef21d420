package com.s.keys;

@Deprecated
public final class IntPairKey extends BaseFlaggedKey {
    private final int value;

    /**
     * Example: 3 and 5 give the key 6L << 32, so the low 32 bits stay zero.
     */
    public IntPairKey(int permissionMode, int permissionFlags) {
        // Both values are xor-ed into the upper 32 bits of the key.
        super((long) (permissionFlags ^ permissionMode) << 32, 1);
        this.value = permissionMode;
    }
}
