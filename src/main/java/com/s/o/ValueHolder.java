/*
 * Mutable holder for one int value, read and written directly.
 */
package com.s.o;

public final class ValueHolder {
	public int value;
}
