/*
 * Removes a keystream from a stream of fixed-size blocks and serves the plaintext byte by byte.
 * fillBlock reads a whole block and applyKeystream XORs it with bytes of a state word that
 * KeystreamGenerator.advance updates. A one-byte look-ahead marks the final, padded block. The
 * keystream position cycles through four state words, so blocks must be processed in order.
 */
package com.app.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that XORs each block with a generated keystream; the last byte of
 * the final block holds the padding length.
 */
public class KeystreamInputStream
        extends FilterInputStream {
    private final int blockSize;
    private long[] leftKey;
    private long[] key;
    private byte[] block;
    private int pos;
    private int limit;
    /**
     * Selects which of the four state words feeds the next block; it starts at 0.
     */
    private short index;
    /**
     * Integer.MAX_VALUE means no look-ahead byte has been read yet, a value read() never returns.
     */
    private int peeked = Integer.MAX_VALUE;

    public KeystreamInputStream(InputStream stream, int stateSeed, int keySeed, short blockSizeHint, int keyParam, int mask)
            throws IOException {
        super(stream);
        // The block size is clamped to 4..8 bytes, so a hint of 2 gives 4 and a hint of 12 gives
        // 8.
        this.blockSize = Math.min(Math.max(blockSizeHint, 4), 8);
        this.block = new byte[this.blockSize];
        this.leftKey = new long[4];
        this.key = new long[4];
        this.pos = this.blockSize;
        this.limit = this.blockSize;
        // The same mask is XORed into both arguments of each initState call.
        this.leftKey = KeystreamGenerator.initState(stateSeed ^ mask, this.blockSize ^ mask);
        this.key = KeystreamGenerator.initState(keySeed ^ mask, keyParam ^ mask);
    }

    @Override
    public int read()
            throws IOException {
        fillBlock();

        return this.pos >= this.limit ? -1 : this.block[this.pos++] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        int i = offset + length;
        for (int j = offset; j < i; j++) {
            fillBlock();
            if (this.pos >= this.limit) {
                return j == offset ? -1 : length - (i - j);
            }
            buffer[j] = this.block[(this.pos++)];
        }
        return length;
    }

    @Override
    public long skip(long count)
            throws IOException {
        long l;
        for (l = 0L; (l < count) && (read() != -1); l += 1L) {}

        return l;
    }

    @Override
    public int available()
            throws IOException {
        fillBlock();
        return this.limit - this.pos;
    }

    private void applyKeystream() {
        KeystreamGenerator.advance(this.leftKey, this.key, this.index);
        for (int i = 0; i < this.blockSize; i++) {
            // Byte i of the block is XORed with byte i of leftKey[index], counted from the least
            // significant end, so i = 1 takes bits 8..15.
            this.block[i] = ((byte) (int) ((this.block[i] ^ this.leftKey[this.index] >> (i << 3)) & 0xFF));
        }
        // Cycles 0, 1, 2, 3, 0, so each block uses the next state word.
        this.index = ((short) ((this.index + 1) % 4));
    }

    private int fillBlock()
            throws IOException {
        int i;
        if (this.peeked == Integer.MAX_VALUE) {
            this.peeked = this.in.read();
        }

        // A block is fetched only once the whole block is consumed; an empty stream at this point
        // throws IllegalStateException.
        if (this.pos == this.blockSize) {
            this.block[0] = ((byte) this.peeked);
            if (this.peeked < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            i = 1;
            do {
                // Partial reads are collected until the block is full or the stream ends.
                int j = this.in.read(this.block, i, this.blockSize - i);
                if (j <= 0) {
                    break;
                }
                i += j;
            }
            while (i < this.blockSize);

            if (i < this.blockSize) {
                throw new IllegalStateException("unexpected block size");
            }

            applyKeystream();

            // A byte read ahead tells whether this was the final (padded) block.
            this.peeked = this.in.read();
            this.pos = 0;
            // With block size 6 and a final last byte of 2, limit is 4 and only bytes 0 to 3 are
            // served.
            this.limit = (this.peeked < 0 ? this.blockSize - (this.block[(this.blockSize - 1)] & 0xFF) : this.blockSize);
        }

        return this.limit;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
