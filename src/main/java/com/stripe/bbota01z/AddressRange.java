/*
 * Represents an inclusive address span built from a start and a byte count, sorted by start and
 * then by end, and able to grow at its upper bound.
 */
package com.stripe.bbota01z;

import java.util.Locale;

public class AddressRange implements Comparable<AddressRange> {
    private long start;
    private long end;

    public AddressRange(long start, long size) {
        this.start = start;
        // The end is inclusive: start 0x1000 with size 16 gives end 0x100F, and getSize returns
        // 0x100F - 0x1000 + 1 = 16.
        this.end = start + size - 1;
    }

    @Override
    public String toString() {
        return String.format(
                Locale.ROOT,
                "0x%08x:0x%08x (%dB 0x%08X)",
                start,
                end,
                getSize(),
                getSize()
        );
    }

    @Override
    public int compareTo(AddressRange otherRange) {
        if (start == otherRange.start) {
            return Long.compare(end, otherRange.end);
        } else {
            return Long.compare(start, otherRange.start);
        }
    }

    public long getEnd() {
        return end;
    }

    void extend(long extension) {
        end += extension;
    }

    public long getStart() {
        return start;
    }

    public long getSize() {
        return end - start + 1;
    }
}
