/*
 * Mutable pairing of an int weight with one char.
 */
package com.s.o;

public final class WeightedChar {

	public int weight;
	public char initial;
}
