/*
 * Stand-in for javacard.framework.service.BasicService, which jcardsim ships
 * with empty bodies. It keeps the Common Service Format of the Java Card API:
 * input ready is CLA INS P1 P2 Lc data; output ready is CLA INS SW1 SW2 La
 * data, the status word in buffer[2..3], the output length in buffer[4] and
 * the output from buffer[5].
 */
package javacard.framework.service;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.Util;

public class BasicService implements Service {

    public boolean processDataIn(APDU apdu) {
        return false;
    }

    public boolean processCommand(APDU apdu) {
        return false;
    }

    public boolean processDataOut(APDU apdu) {
        return false;
    }

    /** Receives the command data unless a service already did; answers Lc. */
    public short receiveInData(APDU apdu) throws ServiceException {
        if (apdu.getCurrentState() == APDU.STATE_INITIAL)
            apdu.setIncomingAndReceive();
        return (short) (apdu.getBuffer()[ISO7816.OFFSET_LC] & 0xff);
    }

    public void setOutputLength(APDU apdu, short length) throws ServiceException {
        apdu.getBuffer()[ISO7816.OFFSET_LC] = (byte) length;
    }

    public boolean fail(APDU apdu, short sw) throws ServiceException {
        Util.setShort(apdu.getBuffer(), ISO7816.OFFSET_P1, sw);
        setOutputLength(apdu, (short) 0);
        return true;
    }

    public boolean succeed(APDU apdu) throws ServiceException {
        Util.setShort(apdu.getBuffer(), ISO7816.OFFSET_P1, ISO7816.SW_NO_ERROR);
        return true;
    }

    public byte getINS(APDU apdu) {
        return apdu.getBuffer()[ISO7816.OFFSET_INS];
    }

    /** True for the SELECT by AID that selects this applet. */
    public boolean selectingApplet() {
        byte[] buffer = APDU.getCurrentAPDUBuffer();
        return buffer[ISO7816.OFFSET_CLA] == 0 && buffer[ISO7816.OFFSET_INS] == ISO7816.INS_SELECT
                && buffer[ISO7816.OFFSET_P1] == 0x04;
    }
}
