/*
 * Mutable holder for one int balance, read and written through its public field.
 */
package com.s.o;

public final class BalanceHolder {

	public int balance;
}
