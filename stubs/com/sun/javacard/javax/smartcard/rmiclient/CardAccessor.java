/*
 * Stand-in for CardAccessor of Sun's Java Card RMI client framework: what
 * passes APDUs to the card. Every answer comes status word first, then data.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import java.io.IOException;

public interface CardAccessor {

    byte[] exchangeAPDU(byte[] apdu) throws IOException;

    short getSessionIdentifier();
}
