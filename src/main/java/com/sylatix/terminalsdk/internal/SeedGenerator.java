/*
 * Turns two ints into four long seed words, then steps a four-slot multiply-and-carry state in
 * place. Call seedState before advanceState; advanceState reads and writes the state and carry
 * arrays at slots picked by step modulo 4.
 */
package com.sylatix.terminalsdk.internal;

/**
 * Seed expansion and state update helpers for a pseudo-random generator.
 *
 */
public class SeedGenerator {
    static long[] seedState(int high, int low) {
        long[] state = new long[4];
        // Low is masked to 32 bits so that a negative int does not sign-extend over the high word.
        state[0] = 4294967295L & ((long) low) | (((long) high) & 4294967295L) << 32;
        int index;
        for (index = 1; index < 4; ++index) {
            state[index] = SeedGenerator.seedElement(state[index - 1], index);
        }

        return state;
    }

    private static long seedElement(long previous, int index) {
        return SeedGenerator.scramble(previous, 1812433253, 30, index);
    }

    static void advanceState(long[] state, long[] carry, int step) {
        long next = state[step % 4] * 2147483085 + carry[(step + 2) % 4];
        long addend = carry[(step + 2) % 4];
        // Carry takes the quotient and the state takes the remainder of the same sum. For example,
        // step 5 reads state slot 1 and carry slot 3, then writes slot 0 in both arrays.
        carry[(step + 3) % 4] = (state[step % 4] * 2147483085 + addend) / 2147483647;
        state[(step + 3) % 4] = next % 2147483647;
    }

    private static long scramble(long value, long multiplier, int shift, int increment) {
        return (value ^ (value >> shift)) * multiplier + ((long) increment);
    }
}
