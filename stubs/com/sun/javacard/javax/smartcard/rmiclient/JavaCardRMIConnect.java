/*
 * Stand-in for JavaCardRMIConnect of Sun's Java Card RMI client framework.
 * selectApplet selects an applet through the CardAccessor and keeps its
 * initial reference; getInitialReference returns the stub <package>.<class>_Stub
 * of it, whose calls go to the card as Java Card RMI INVOKE commands through
 * the same accessor (encoded as the card's RMIService stand-in decodes them).
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;

import javacard.framework.CardException;
import javacard.framework.CardRuntimeException;
import javacard.framework.UserException;
import javacard.framework.service.RMIService;

public class JavaCardRMIConnect {

    private final CardAccessor cardAccessor;
    private byte[] selectResponse;

    public JavaCardRMIConnect(CardAccessor cardAccessor) {
        this.cardAccessor = cardAccessor;
    }

    /** Sends 00 A4 04 00 Lc aid 7F; throws RemoteException unless the card answers 9000. */
    public void selectApplet(byte[] aid) throws RemoteException {
        byte[] apdu = new byte[aid.length + 6];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) aid.length;
        System.arraycopy(aid, 0, apdu, 5, aid.length);
        apdu[apdu.length - 1] = 0x7F;
        try {
            selectResponse = check(cardAccessor.exchangeAPDU(apdu));
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /* Answers the response when its status word is 9000. */
    private static byte[] check(byte[] response) throws RemoteException {
        int sw = ((response[0] & 0xff) << 8) | (response[1] & 0xff);
        if (sw != 0x9000)
            throw new RemoteException("Card error, SW = 0x" + Integer.toHexString(sw));
        return response;
    }

    /** The stub of the selected applet's initial reference (select response: 6F 6E 5E ... 81 ref). */
    public Object getInitialReference() throws RemoteException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(selectResponse, 12, selectResponse.length - 12));
        try {
            if (selectResponse[11] != RMIService.NORMAL_TAG)
                throw new RemoteException("No initial reference");
            short objectId = in.readShort();
            in.skipBytes(in.readUnsignedByte()); // hash modifier
            String packageName = new String(in.readNBytes(in.readUnsignedByte()), "UTF-8").replace('/', '.');
            String className = new String(in.readNBytes(in.readUnsignedByte()), "UTF-8");
            return Class.forName(packageName + "." + className + "_Stub").getConstructor(RemoteRef.class)
                    .newInstance(new CardRef(objectId));
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("Cannot make the stub", e);
        }
    }

    /** The reference of a remote object on the card: each call is an INVOKE command. */
    private class CardRef implements RemoteRef {

        private final short objectId;

        CardRef(short objectId) {
            this.objectId = objectId;
        }

        public Object invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x80, RMIService.DEFAULT_RMI_INVOKE_INSTRUCTION, 0x02, 0x02, 0});
            out.writeShort(objectId);
            out.writeShort(RMIService.methodId(method));
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < types.length; i++)
                RMIService.write(out, types[i], params[i]);
            out.writeByte(0x7F);
            byte[] apdu = bytes.toByteArray();
            apdu[4] = (byte) (apdu.length - 6);
            byte[] response = check(cardAccessor.exchangeAPDU(apdu));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(response, 2, response.length - 2));
            byte tag = in.readByte();
            if (tag == RMIService.NORMAL_TAG)
                return RMIService.read(in, method.getReturnType());
            if (tag != RMIService.EXCEPTION_TAG)
                throw new RemoteException("Unknown answer tag 0x" + Integer.toHexString(tag & 0xff));
            byte type = in.readByte();
            short reason = in.readShort();
            if (type == RMIService.USER_EXCEPTION)
                throw new UserException(reason);
            if (type == RMIService.CARD_EXCEPTION)
                throw new CardException(reason);
            throw new CardRuntimeException(reason);
        }

        public RemoteCall newCall(RemoteObject obj, Operation[] op, int opnum, long hash) {
            throw new UnsupportedOperationException();
        }

        public void invoke(RemoteCall call) {
            throw new UnsupportedOperationException();
        }

        public void done(RemoteCall call) {
            throw new UnsupportedOperationException();
        }

        public String getRefClass(ObjectOutput out) {
            return null;
        }

        public int remoteHashCode() {
            return objectId;
        }

        public boolean remoteEquals(RemoteRef obj) {
            return obj == this;
        }

        public String remoteToString() {
            return "card object " + objectId;
        }

        public void writeExternal(ObjectOutput out) {
            throw new UnsupportedOperationException();
        }

        public void readExternal(ObjectInput in) {
            throw new UnsupportedOperationException();
        }
    }
}
