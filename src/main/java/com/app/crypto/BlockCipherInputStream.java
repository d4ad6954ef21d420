/*
 * Decrypts a stream of 8-byte ciphertext blocks and serves the plaintext one byte at a time. Every
 * read, skip or available call goes through fillBlock. fillBlock pulls the next whole block from
 * the wrapped stream, hands it to decryptBlock, and reads one byte ahead to learn whether that
 * block was the last. In mode 2, decryptBlock also XORs each block with the previous ciphertext
 * block, starting from the initialization vector, so blocks must be decrypted strictly in order.
 */
package com.app.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decrypts 8-byte blocks with a key schedule. Mode 2 chains
 * blocks with the initialization vector; the last byte of the final block holds
 * the padding length.
 */
public class BlockCipherInputStream
        extends FilterInputStream {
    private byte[] block;
    private byte[] iv;
    private byte[] ivCopy;
    private int[] words;
    private int pos;
    private int limit;
    private final int rounds;
    private KeySchedule keySchedule;
    private int mode;
    /**
     * Holds the byte read ahead from the wrapped stream. Integer.MAX_VALUE means nothing has been
     * read yet; it cannot clash with data because InputStream.read returns only -1 to 255.
     */
    private int peeked = Integer.MAX_VALUE;

    public BlockCipherInputStream(InputStream stream, int[] keyWords, byte[] initVector, int roundCount, boolean scheduleFlag, int cipherMode)
            throws IOException {
        super(stream);

        // The round count is clamped to 3..16, so 1 becomes 3 and 20 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 3), 16);
        this.block = new byte[8];
        this.iv = new byte[8];
        this.ivCopy = new byte[8];
        this.words = new int[2];
        // Starting pos at 8 marks the buffer as used up, so the first read fetches a block.
        this.pos = 8;
        this.limit = 8;
        this.mode = cipherMode;
        if (this.mode == 2) {
            System.arraycopy(initVector, 0, this.iv, 0, 8);
        }
        this.keySchedule = new KeySchedule(keyWords, this.rounds, true, scheduleFlag);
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
                // At end of data this returns the count copied so far, j - offset, or -1 if
                // nothing was copied. With offset 2 and the end reached at j = 5, it returns 3.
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

    private void decryptBlock() {
        if (this.mode == 2) {
            // Saves the ciphertext before the block is overwritten in place, because that
            // ciphertext becomes the chaining value for the next block.
            System.arraycopy(this.block, 0, this.ivCopy, 0, this.block.length);
        }

        // Packs the block big-endian into two ints; processBlock leaves its two result words in
        // words[0] and words[1].
        BlockTransform.processBlock(this.block[0] << 24 & 0xFF000000 | this.block[1] << 16 & 0xFF0000 | this.block[2] << 8 & 0xFF00 | this.block[3] & 0xFF,

                this.block[4] << 24 & 0xFF000000 | this.block[5] << 16 & 0xFF0000 | this.block[6] << 8 & 0xFF00 | this.block[7] & 0xFF,

                false, this.rounds, this.keySchedule.primaryKeys, this.keySchedule.secondaryKeys, this.words);

        int i = this.words[0];
        int j = this.words[1];

        this.block[0] = ((byte) (i >> 24));
        this.block[1] = ((byte) (i >> 16));
        this.block[2] = ((byte) (i >> 8));
        this.block[3] = ((byte) i);
        this.block[4] = ((byte) (j >> 24));
        this.block[5] = ((byte) (j >> 16));
        this.block[6] = ((byte) (j >> 8));
        this.block[7] = ((byte) j);
        if (this.mode == 2) {
            for (int k = 0; k < 8; k++) {
                this.block[k] ^= this.iv[k];
            }

            // The chaining value moves on only after the XOR, which must still use the previous
            // block's ciphertext.
            System.arraycopy(this.ivCopy, 0, this.iv, 0, this.ivCopy.length);
        }
    }

    private int fillBlock()
            throws IOException {
        int i;
        if (this.peeked == Integer.MAX_VALUE) {
            this.peeked = this.in.read();
        }

        // A block is fetched only once all 8 bytes are consumed. After a short final block, pos
        // stops at limit, below 8, so later calls fetch nothing and report end of data.
        if (this.pos == 8) {
            this.block[0] = ((byte) this.peeked);
            // If the wrapped stream is empty at a block boundary, including an empty stream on the
            // first read, this throws IllegalStateException instead of returning -1.
            if (this.peeked < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            i = 1;
            do {
                // read may return fewer bytes than asked, so this loops until 8 bytes are in the
                // block or the stream ends.
                int j = this.in.read(this.block, i, 8 - i);
                if (j <= 0) {
                    break;
                }
                i += j;
            }
            while (i < 8);

            if (i < 8) {
                throw new IllegalStateException("unexpected block size");
            }

            decryptBlock();

            // A byte read ahead tells whether this was the final (padded) block.
            this.peeked = this.in.read();
            this.pos = 0;
            // In the final block, the last plaintext byte is the padding count. A value of 3 gives
            // limit 5, so only bytes 0 to 4 are returned.
            this.limit = (this.peeked < 0 ? 8 - (this.block[(8 - 1)] & 0xFF) : 8);
        }

        return this.limit;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
