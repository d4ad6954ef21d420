/*
 * Mutable holder for three int values in public fields.
 */
package com.s.o;

public final class IntTriple {

	public int first;
	public int second;
	public int third;
}
