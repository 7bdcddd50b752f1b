/*
 * Stand-in for javacard.framework.service.Dispatcher, which jcardsim ships with
 * empty bodies. process runs the three phases in order; in each phase it calls
 * that phase's services in the order added until one returns true. Then it
 * sends the output (Common Service Format, see BasicService) or throws the
 * status word.
 */
package javacard.framework.service;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

public class Dispatcher {

    public static final byte PROCESS_NONE = 0;
    public static final byte PROCESS_INPUT_DATA = 1;
    public static final byte PROCESS_COMMAND = 2;
    public static final byte PROCESS_OUTPUT_DATA = 3;

    private final Service[] services;
    private final byte[] phases;
    private short count = 0;

    public Dispatcher(short maxServices) throws ServiceException {
        services = new Service[maxServices];
        phases = new byte[maxServices];
    }

    public void addService(Service service, byte phase) throws ServiceException {
        services[count] = service;
        phases[count++] = phase;
    }

    public void process(APDU apdu) throws ISOException {
        boolean processed = false;
        for (byte phase = PROCESS_INPUT_DATA; phase <= PROCESS_OUTPUT_DATA; phase++) {
            for (short i = 0; i < count; i++) {
                if (phases[i] == phase && run(services[i], phase, apdu)) {
                    processed |= (phase == PROCESS_COMMAND);
                    break;
                }
            }
        }
        if (!processed)
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        byte[] buffer = apdu.getBuffer();
        short sw = Util.getShort(buffer, ISO7816.OFFSET_P1);
        if (sw != ISO7816.SW_NO_ERROR)
            ISOException.throwIt(sw);
        short length = (short) (buffer[ISO7816.OFFSET_LC] & 0xff);
        if (apdu.getCurrentState() < APDU.STATE_OUTGOING)
            apdu.setOutgoing();
        apdu.setOutgoingLength(length);
        apdu.sendBytes(ISO7816.OFFSET_CDATA, length);
    }

    private static boolean run(Service service, byte phase, APDU apdu) {
        switch (phase) {
            case PROCESS_INPUT_DATA:
                return service.processDataIn(apdu);
            case PROCESS_COMMAND:
                return service.processCommand(apdu);
            default:
                return service.processDataOut(apdu);
        }
    }
}
