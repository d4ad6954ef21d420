package com.s.o;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the wrapped stream in independent 16-byte blocks with an AES-style
 * inverse cipher and drops the padding given by the last byte of the final block.
 */
public final class AesInputStream extends FilterInputStream {
    private static final byte[] inverseSbox = AesTables.invSbox;
    private static final int[] td0 = AesTables.td0;
    private static final int[] td1 = AesTables.td1;
    private static final int[] td2 = AesTables.td2;
    private static final int[] td3 = AesTables.td3;

    /**
     * Scratch words reused by every decryptBlock call, so one instance must not be read from two
     * threads at once.
     */
    private final int[] state = new int[4];
    private final int[] roundKeys;

    private final int rounds;
    private final byte[] inputBlock = new byte[16];
    private final byte[] outputBlock = new byte[16];
    private final byte[][] invertedKeys;
    
    /**
     * Integer.MAX_VALUE means nothing has been read ahead yet. Otherwise this holds the first byte
     * of the next block, or -1 at end of input. This one-byte lookahead is how fillBuffer finds
     * the final block, the only one trimmed by padding.
     */
    private int pendingByte = Integer.MAX_VALUE;
    /**
     * position == 16 makes the first fillBuffer call decrypt a block.
     */
    private int position = 16;
    private int limit = 16;

    
    /**
     * Constructor for the <code>AesInputStream</code>.
     * This will wrap <code>in</code> with <code>BufferedInputStream</code>.
     * @param in The input to be wrapped.
     * @param rounds The number of cipher rounds.
     * @param initialVector The key material that is expanded into the round keys.
     * @param aesKey Byte permutation tables; their inverses select the state words in each round.
     */
    public AesInputStream(InputStream in, int rounds, byte[] initialVector, byte[][] aesKey) {
        // The single-byte lookahead reads in fillBuffer go through this buffer rather than the
        // wrapped stream.
        super(new BufferedInputStream(in, 4096));
        this.rounds = rounds;
        // decryptBlock reads words 0 to 4*rounds+3, so this must yield at least 4*(rounds+1)
        // words. For example, rounds 10 needs 44.
        this.roundKeys = AesTables.expandKey(initialVector, rounds);
        // Inverts each permutation row: aesKey[i][b] == v gives inverse[i][v] == b, so {1,2,3,0}
        // becomes {3,0,1,2}. Entries must be non-negative and below the row length. decryptBlock
        // uses rows 0-3, columns 0-3, and their values index state, so they must be 0-3.
        byte[][] inverseKey = new byte[aesKey.length][];
        for (int index = 0; index < aesKey.length; ++index) {
            inverseKey[index] = new byte[aesKey[index].length];
            for (int byteIndex = 0; byteIndex < aesKey[index].length; byteIndex++) {
                inverseKey[index][aesKey[index][byteIndex]] = (byte) byteIndex;
            }
        }
        this.invertedKeys = inverseKey;
    }


    /**
     * Returns the next byte.
     * @return The next byte of the input, or -1 at the end of the stream.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final int read() throws IOException {
        fillBuffer();
        return position >= limit ? -1 : outputBlock[position++] & 255;
    }


    /**
     * Reads bytes from this input stream.
     * @param buffer is an array to store the read bytes.
     * @return The number of bytes read, or -1 at the end of the stream.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }


    /**
     * Reads up to <code>numBytes</code> bytes from the stream
     * and stores the read bytes into <code>buffer</code>,
     * starting with index <code>firstIndex</code>.
     * @param buffer an array to store the read bytes.
     * @param firstIndex is the first index of the <code>buffer</code>.
     * @param numBytes is the number of bytes to read.
     * @return The number of bytes read, or -1 at the end of the stream.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final int read(byte[] buffer, int firstIndex, int numBytes) throws IOException {
        // numBytes 0 returns 0 without touching the stream.
        int maxIndex = firstIndex + numBytes;
        int nextIndex = firstIndex;
        for ( ; nextIndex < maxIndex; ++nextIndex) {
            fillBuffer();
            if (position >= limit) {
                // The count so far equals nextIndex - firstIndex. Asking for 10 bytes at index 2
                // and stopping at 7 returns 5.
                return nextIndex == firstIndex ? -1 : numBytes - (maxIndex - nextIndex);
            }
            buffer[nextIndex] = outputBlock[position++];
        }
        return numBytes;
    }


    /**
     * Skips <code>numBytes</code> bytes from this stream, returning the
     * number actually skipped.
     * @param numBytes is the number of bytes to skip.
     * @return The number of bytes skipped.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final long skip(long numBytes) throws IOException {
        long i = 0L;
        // Skips by decrypting byte by byte. It returns less than numBytes only at end of stream,
        // and 0 for a non-positive count.
        while (i < numBytes && read() != -1) {
            ++i;
        }
        return i;
    }


    /**
     * Returns the number of bytes available in this stream.
     * @return The number of available bytes in this stream.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final int available() throws IOException {
        // May block while a whole 16-byte block is read. The result never exceeds what is left of
        // the current block.
        fillBuffer();
        return limit - position;
    }


    /**
     * Closes this stream and releases any system resources
     * associated with it.
     * @throws IOException if there is any I/O error.
     */
    @Override
    public final void close() throws IOException {
        super.close();
    }


    /*
     * Not supported; does nothing.
     */
    @Override
    public final synchronized void mark(int markNum) {
    }


    /*
     * Not supported; does nothing.
     */
    @Override
    public final synchronized void reset() throws IOException {
    }
    
    
    /*
     * Return true if the object supports mark(), otherwise return false.
     * @return False because mark() isn't supported.
     */
    @Override
    public final boolean markSupported() {
        return false;
    }
    
    
    /**
     * Decrypts the next block once the current one has been used up.
     * 
     * @return The new array limit.
     * @throws IOException if there is an I/O error.
     */
    private int fillBuffer() throws IOException {
        int inachunk = -1;
        if (this.pendingByte == Integer.MAX_VALUE) {
            this.pendingByte = this.in.read();
        }
        // Refills only when all 16 bytes are consumed. The final block stops position at limit, so
        // no refill follows unless its limit is 16.
        if (this.position == 16) {
            this.inputBlock[0] = (byte) this.pendingByte;
            inachunk = 1;
            // Empty input, or input ending after a final block whose last decrypted byte is 0,
            // throws here rather than returning -1.
            if (this.pendingByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            // read may return fewer bytes than asked, so this loops until 16 are gathered or the
            // stream returns 0 or -1.
            do {
                int got = this.in.read(this.inputBlock, inachunk, 16 - inachunk);
                if (got > 0) {
                    inachunk += got;
                    continue;
                }
                break;
            } while (inachunk < 16);
            // Input length must be a multiple of 16, so a trailing partial block throws.
            if (inachunk < 16) {
                throw new IllegalStateException("unexpected block size");
            }
            decryptBlock(this.inputBlock, this.outputBlock);
            // Reads one byte ahead; -1 marks this block as the last.
            this.pendingByte = this.in.read();
            this.position = 0;
            // Only the last block is trimmed, by its final byte: 4 leaves 12 bytes, 16 leaves
            // none.
            this.limit = this.pendingByte >= 0 ? 16 : 16
                    - (this.outputBlock[15] & 255);
        }
        return this.limit;
    }
    
    
    /**
     * Decrypts one block.
     * @param inputBuffer the 16-byte block to decrypt.
     * @param inputOffset receives the 16 decrypted bytes.
     */
    private void decryptBlock(byte[] inputBuffer, byte[] inputOffset) {
        int index = 0;
        // Each 4 bytes become a big-endian word xor-ed with round key words 0-3. Byte 0 needs no
        // mask because its sign bits are shifted out.
        this.state[index++] = (inputBuffer[0] << 24 | (inputBuffer[1] & 255) << 16
                | (inputBuffer[2] & 255) << 8 | inputBuffer[3] & 255)
                ^ this.roundKeys[0];
        this.state[index++] = (inputBuffer[4] << 24 | (inputBuffer[5] & 255) << 16
                | (inputBuffer[6] & 255) << 8 | inputBuffer[7] & 255)
                ^ this.roundKeys[1];
        this.state[index++] = (inputBuffer[8] << 24 | (inputBuffer[9] & 255) << 16
                | (inputBuffer[10] & 255) << 8 | inputBuffer[11] & 255)
                ^ this.roundKeys[2];
        this.state[index++] = (inputBuffer[12] << 24 | (inputBuffer[13] & 255) << 16
                | (inputBuffer[14] & 255) << 8 | inputBuffer[15] & 255)
                ^ this.roundKeys[3];
        int ksIndex = 4;
        // There are rounds - 1 table rounds. Output word j takes its byte k from state word
        // invertedKeys[k][j] in place of fixed row offsets.
        for (int i = 1; i < this.rounds; ++i) {
            index = 0;
            int t0 = AesInputStream.td0[this.state[this.invertedKeys[index][0]] >>> 24]
                    ^ AesInputStream.td1[this.state[this.invertedKeys[index + 1][0]] >>> 16 & 255]
                    ^ AesInputStream.td2[this.state[this.invertedKeys[index + 2][0]] >>> 8 & 255]
                    ^ AesInputStream.td3[this.state[this.invertedKeys[index + 3][0]] & 255]
                    ^ this.roundKeys[ksIndex];
            int t1 = AesInputStream.td0[this.state[this.invertedKeys[index][1]] >>> 24]
                    ^ AesInputStream.td1[this.state[this.invertedKeys[index + 1][1]] >>> 16 & 255]
                    ^ AesInputStream.td2[this.state[this.invertedKeys[index + 2][1]] >>> 8 & 255]
                    ^ AesInputStream.td3[this.state[this.invertedKeys[index + 3][1]] & 255]
                    ^ this.roundKeys[ksIndex + 1];
            int w2 = AesInputStream.td0[this.state[this.invertedKeys[index][2]] >>> 24]
                    ^ AesInputStream.td1[this.state[this.invertedKeys[index + 1][2]] >>> 16 & 255]
                    ^ AesInputStream.td2[this.state[this.invertedKeys[index + 2][2]] >>> 8 & 255]
                    ^ AesInputStream.td3[this.state[this.invertedKeys[index + 3][2]] & 255]
                    ^ this.roundKeys[ksIndex + 2];
            int w3 = AesInputStream.td0[this.state[this.invertedKeys[index][3]] >>> 24]
                    ^ AesInputStream.td1[this.state[this.invertedKeys[index + 1][3]] >>> 16 & 255]
                    ^ AesInputStream.td2[this.state[this.invertedKeys[index + 2][3]] >>> 8 & 255]
                    ^ AesInputStream.td3[this.state[this.invertedKeys[index + 3][3]] & 255]
                    ^ this.roundKeys[ksIndex + 3];
            // Stored only after all four are computed, because each one reads from all state
            // words.
            this.state[0] = t0;
            this.state[1] = t1;
            this.state[2] = w2;
            this.state[3] = w3;
            ksIndex += 4;
        }
        // The last round uses the inverse S-box only, with no td mixing, then round key words
        // ksIndex to ksIndex+3, where ksIndex is now 4*rounds.
        index = 0;
        // Bytes come out big-endian per word. The (byte) cast keeps the low 8 bits, so the shifted
        // round key needs no mask.
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[0][0]] >>> 24]) ^ (this.roundKeys[ksIndex] >>> 24));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[1][0]] >>> 16 & 255]) ^ (this.roundKeys[ksIndex]
                        >>> 16));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[2][0]] >>> 8 & 255]) ^ (this.roundKeys[ksIndex]
                        >>> 8));
        inputOffset[index++] = (byte) (AesInputStream.inverseSbox[this.state[this.invertedKeys[3][0]] & 255]
                ^ this.roundKeys[ksIndex]);
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[0][1]] >>> 24]) ^ (this.roundKeys[ksIndex + 1]
                        >>> 24));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[1][1]] >>> 16 & 255]) ^ (this.roundKeys[ksIndex + 1]
                        >>> 16));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[2][1]] >>> 8 & 255]) ^ (this.roundKeys[ksIndex + 1]
                        >>> 8));
        inputOffset[index++] = (byte) (this.roundKeys[ksIndex + 1] ^ AesInputStream.inverseSbox[this.state[this.invertedKeys[3][1]]
                & 255]);
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[0][2]] >>> 24]) ^ (this.roundKeys[ksIndex + 2]
                        >>> 24));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[1][2]] >>> 16 & 255]) ^ (this.roundKeys[ksIndex + 2]
                        >>> 16));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[2][2]] >>> 8 & 255]) ^ (this.roundKeys[ksIndex + 2]
                        >>> 8));
        inputOffset[index++] = (byte) (this.roundKeys[ksIndex + 2] ^ AesInputStream.inverseSbox[this.state[this.invertedKeys[3][2]]
                & 255]);
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[0][3]] >>> 24]) ^ (this.roundKeys[ksIndex + 3]
                        >>> 24));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[1][3]] >>> 16 & 255]) ^ (this.roundKeys[ksIndex + 3]
                        >>> 16));
        inputOffset[index++] = (byte) ((AesInputStream.inverseSbox[this.state[this.invertedKeys[2][3]] >>> 8 & 255]) ^ (this.roundKeys[ksIndex + 3]
                        >>> 8));
        inputOffset[index++] = (byte) (this.roundKeys[ksIndex + 3] ^ AesInputStream.inverseSbox[this.state[this.invertedKeys[3][3]]
                & 255]);
    }
}
