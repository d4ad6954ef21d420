/*
 * Mutable holder for one int count, shared through its public field.
 */
package com.s.o;

public final class CountHolder {

	public int count;
}
