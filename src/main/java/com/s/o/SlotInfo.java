/*
 * Mutable record of char and int slot attributes in public fields.
 */
package com.s.o;

public final class SlotInfo {

	public char symbol;
	public char kind;
	public int index;
	public int width;
	public int depth;
	public int size;
	public int offset;
}
