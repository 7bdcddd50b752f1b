/*
 * Stand-in for OCFCardAccessor of Sun's Java Card RMI client framework: a
 * CardAccessor that is an OpenCard card service on the card in the reader.
 */
package com.sun.javacard.ocfrmiclientimpl;

import java.io.IOException;

import com.sun.javacard.javax.smartcard.rmiclient.CardAccessor;

import opencard.core.service.CardService;

public class OCFCardAccessor extends CardService implements CardAccessor {

    /** Sends the command to the card; answers status word first, then data. */
    public byte[] exchangeAPDU(byte[] apdu) throws IOException {
        byte[] response = transmit(apdu);
        int length = response.length - 2;
        byte[] answer = new byte[response.length];
        System.arraycopy(response, length, answer, 0, 2);
        System.arraycopy(response, 0, answer, 2, length);
        return answer;
    }

    public short getSessionIdentifier() {
        return 0;
    }
}
