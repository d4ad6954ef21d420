/*
 * Abstraction over a card reader: a presence check plus one raw byte exchange.
 */
package com.s.am;

public abstract interface CardReader {
    abstract boolean isCardPresent();

    abstract byte[] transceive(byte[] inBuffer);
}
