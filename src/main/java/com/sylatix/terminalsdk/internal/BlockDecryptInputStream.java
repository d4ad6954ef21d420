package com.sylatix.terminalsdk.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypting InputStream for a 64-bit Feistel block cipher. In CBC mode blocks are chained
 * until the upstream provider provides an EOF. The last block is then examined to see how many
 * bytes of padding if any exist (RFC2630 or PKCS#7).
 */
public class BlockDecryptInputStream extends FilterInputStream {

    private int blockSize;
    private byte[] block;
    private int blockPos;
    private int blockLength;

    private byte[] chainVector; // used if mode == CBC
    private byte[] previousCipherBlock; // used if mode == CBC

    private int lookahead;
    private int mode;

    private KeySchedule cipher;
    private int[] outputWords; // reused as an output buffer

    private void xorChain() {
        for (int i = 0; i < 8; i++) {
            this.block[i] ^= chainVector[i];
        }
    }

    private void decryptBlock() {
        // mode 2 is CBC
        if (mode == 2) {
            System.arraycopy(block, 0, previousCipherBlock, 0, block.length);
        }

        BlockCipher.processBlock(
                (block[0] << 24) & 0xff000000 |
                (block[1] << 16) & 0x00ff0000 |
                (block[2] << 8) & 0x0000ff00 |
                block[3] & 0x000000ff,
                (block[4] << 24) & 0xff000000 |
                (block[5] << 16) & 0x00ff0000 |
                (block[6] << 8) & 0x0000ff00 |
                block[7] & 0x000000ff,
                false, blockSize, cipher.subkeys, cipher.sBoxes, outputWords);

        // Convert outputWords into bytes
        int l = outputWords[0];
        int r = outputWords[1];

        block[0] = (byte)(l >> 24);
        block[1] = (byte)(l >> 16);
        block[2] = (byte)(l >> 8);
        block[3] = (byte)(l);
        block[4] = (byte)(r >> 24);
        block[5] = (byte)(r >> 16);
        block[6] = (byte)(r >> 8);
        block[7] = (byte)(r);

        if (mode == 2) {
            xorChain();
            System.arraycopy(previousCipherBlock, 0, chainVector, 0, previousCipherBlock.length);
        }
    }

    /**
     * Reads another block into the block buffer. The position will be set to the most recently
     * read block. If a short block is read, the blocklength is set to reflect the maximum
     * number of bytes to read from the block
     * @return number of readable bytes in the current block
     * @throws IOException if the underlying stream fails
     */
    private int fillBlock() throws IOException {
        if (lookahead == Integer.MAX_VALUE) {
            lookahead = in.read();
        }

        if (blockPos == 8) {
            block[0] = (byte)lookahead;

            // A new block must start with a byte; EOF here means the stream is truncated.
            if (lookahead < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            int got = 1;
            do {
                int read = in.read(block, got, 8 - got);
                if (read > 0) {
                    got += read;
                } else {
                    break;
                }
            } while (got < 8);

            if (got < 8) {
                throw new IllegalStateException("unexpected block size");
            }

            decryptBlock();

            lookahead = in.read();
            blockPos = 0;

            // If we read EOF next, then we need to trim the block to reflect the maximum size.
            blockLength = lookahead < 0 ? 8 - (block[7] & 0x00ff) : 8;
        }

        return blockLength;
    }

    /**
     * Create a new BlockDecryptInputStream.
     * @param in the encrypted source stream
     * @param aesSk key material for the key schedule
     * @param ks initial chaining vector, used in CBC mode
     * @param s number of rounds, clamped to 3..16
     * @param m flag passed to the key schedule
     * @param mo cipher mode
     * @throws IOException if the stream cannot be set up
     */
    public BlockDecryptInputStream(
            InputStream in, int[] aesSk, byte[] ks,
            int s, boolean m,
            int mo) throws IOException {
        super(in);

        blockSize = Math.min(Math.max(s, 3), 16); // number of rounds
        block = new byte[8];
        chainVector = new byte[8];
        previousCipherBlock = new byte[8];
        lookahead = Integer.MAX_VALUE;
        outputWords = new int[2];

        // start with a full block.
        blockPos = 8;
        blockLength = 8;
        mode = mo;

        if (mode == 2) {
            // the initial chaining vector is taken from ks
            System.arraycopy(ks, 0, chainVector, 0, 8);
        }

        cipher = new KeySchedule(aesSk, blockSize, true, m);
    }


    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        fillBlock();
        return blockLength - blockPos;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        fillBlock();
        return blockPos < blockLength ? (block[blockPos++] & 0xff) : -1;
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int end = off + len;
        int i = off;
        for (i = off; i < end; i++) {
            fillBlock();
            if (blockPos < blockLength) {
                b[i] = block[blockPos++];
            } else {
                return i == off ? -1 : len - (end - i);
            }
        }
        return len;
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            if (read() != -1) {
                skipped++;
            } else {
                return skipped;
            }
        }
        return skipped;
    }

}
