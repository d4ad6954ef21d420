/*
 * Mutable pair of int bounds, start and end, in public fields.
 */
package com.s.o;

public final class Span {

	public int start;
	public int end;
}
