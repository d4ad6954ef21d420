/*
 * Decrypts a stream made of 8-byte blocks and hands out the plaintext a byte at a time from one
 * internal block buffer. Every read path calls fillBuffer, which reads a full block, decrypts it
 * in place and keeps one byte of lookahead so it can tell when a block is the last and must be
 * trimmed by its padding. Mode 3 chains blocks through the iv and IV arrays, and other modes
 * decrypt each block on its own.
 */
package com.s.o;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {

	private static final short goldenRatio = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));
	private int a, b, c, d, rounds, mode, len = Integer.MAX_VALUE;
	private byte buf[] = new byte[8], iv[] = new byte[8], IV[] = new byte[8];
	/**
	 * Starting pos at 8 makes the first read fetch and decrypt a block.
	 */
	private int pos = 8, limit = 8;

	public DecryptingInputStream(InputStream in, int key[], int size, byte iv[], int rounds, int mode) throws IOException {
		super(new BufferedInputStream(in, 4096));
		// Values outside the range are pulled in, so 3 becomes 5 and 20 becomes 16.
		this.rounds = Math.min(Math.max(rounds, 5), 16); // clamp rounds to [5,16]
		this.mode = mode;
		if (mode == 3) System.arraycopy(iv, 0, this.iv, 0, 8); // copy IV from caller
		// Only the first two key words are used, and key[0] becomes the high half.
		long lKey = (0xFFFFFFFFL & key[0]) << 32 | (0xFFFFFFFFL & key[1]); // build 64-bit key
		if (size == 0) { // subkeys derived from the key and the constant
			a = (int) lKey; // lower 32 bits
			long shifted = lKey >> 3;
			b = (int) (goldenRatio * shifted >> 32);
			c = (int) (lKey >> 32); // upper 32 bits
			d = (int) (shifted + goldenRatio);
		} else { // subkeys mixed with the given factor
			int k0 = (int) lKey;
			a = k0;
			b = k0 * size;
			c = k0 ^ size;
			d = (int) (lKey >> 32); // upper 32 bits
		}
	}

	@Override
	public final int read() throws IOException {
		fillBuffer();
		return pos < limit ? buf[pos++] & 0xFF : -1;
	}

	@Override
	public final int read(byte b[], int offset, int length) throws IOException {
		int end = offset + length;
		// At the end of the data this returns how many bytes were copied: offset 2, length 5 and
		// an end at i = 5 return 3, and it returns -1 only if nothing was copied.
		for (int i = offset; i < end; i++) {
			fillBuffer();
			if (pos < limit) b[i] = buf[pos++];
			else return i == offset ? -1 : length - (end - i);
		}
		return length;
	}

	@Override
	public final long skip(long n) throws IOException {
		// Skipping decrypts and throws away one byte at a time.
		long skipped = 0;
		while (skipped < n && read() != -1) skipped++;
		return skipped;
	}

	@Override
	public final int available() throws IOException {
		fillBuffer();
		return limit - pos;
	}

	@Override
	public final boolean markSupported() {
		return false;
	}

	private void decryptBlock() {
		// The ciphertext has to be saved before it is overwritten, because it becomes the IV for
		// the next block.
		if (mode == 3) System.arraycopy(buf, 0, IV, 0, buf.length); // keep the ciphertext as next IV (CBC)
		int m = (buf[0] << 24 & 0xFF000000) + (buf[1] << 16 & 0xFF0000)
			+ (buf[2] << 8 & 0xFF00) + (buf[3] & 0xFF); // pack left 4 bytes
		int n = (buf[4] << 24 & 0xFF000000) + (buf[5] << 16 & 0xFF0000)
			+ (buf[6] << 8 & 0xFF00) + (buf[7] & 0xFF); // pack right 4 bytes
		for (int k = 0; k < rounds; k++) { // rounds with a descending sum
			// The sum drops by goldenRatio on each step, and n is updated before m in every step.
			int sum = goldenRatio * (rounds - k);
			n -= (m + sum) ^ ((m << 4) + c) ^ ((m >>> 5) + d);
			m -= (n + sum) ^ ((n << 4) + a) ^ ((n >>> 5) + b);
		}
		buf[0] = (byte) (m >> 24);
		buf[1] = (byte) (m >> 16);
		buf[2] = (byte) (m >> 8);
		buf[3] = (byte) m;
		buf[4] = (byte) (n >> 24);
		buf[5] = (byte) (n >> 16);
		buf[6] = (byte) (n >> 8);
		buf[7] = (byte) n;
		if (mode == 3) { // CBC: xor with IV, then advance it
			for (int i = 0; i < 8; i++) buf[i] = (byte) (buf[i] ^ iv[i]);
			System.arraycopy(IV, 0, iv, 0, IV.length);
		}
	}

	private int fillBuffer() throws IOException {
		final int BLOCK_LENGTH = 8;
		if (len == Integer.MAX_VALUE) len = in.read(); // prime one-byte lookahead
		if (pos == BLOCK_LENGTH) {
			// The lookahead byte is the first byte of the new block, and a negative value means
			// the stream ended where a block should begin.
			buf[0] = (byte) len;
			if (len < 0) throw new IllegalStateException("unexpected block size"); // invalid length byte
			int n = 1, count;
			do {
				// The loop is needed because one read can return fewer bytes than requested.
				count = in.read(buf, n, BLOCK_LENGTH - n);
				if (count > 0) n += count;
			} while (count > 0 && n < BLOCK_LENGTH);
			if (n < BLOCK_LENGTH) throw new IllegalStateException("unexpected block size"); // truncated block
			decryptBlock();
			len = in.read();
			pos = 0;
			// Only the block with no byte after it is trimmed, by the count in its last byte, so a
			// last byte of 3 leaves 5 readable bytes.
			limit = len < 0 ? BLOCK_LENGTH - (buf[BLOCK_LENGTH - 1] & 0xFF) : BLOCK_LENGTH; // apply padding
		}
		return limit;
	}
}
