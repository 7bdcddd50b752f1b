/*
 * Stand-in for javacard.framework.service.RMIService, which jcardsim ships with
 * empty bodies. It answers the SELECT of its applet with the Java Card RMI
 * select response naming the remote object's class, and the INVOKE command:
 * object id (2), method id (2: the first two bytes of SHA-1 of name and
 * descriptor), then the parameters (byte and boolean 1 byte, short 2, int 4,
 * big-endian; an array one length byte, then its elements). The answer is 0x81
 * and the return value, or 0x82, the exception type and the 2-byte reason.
 * The static helpers are shared with the client stand-in JavaCardRMIConnect.
 */
package javacard.framework.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javacard.framework.APDU;
import javacard.framework.CardException;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.UserException;
import javacard.framework.Util;

public class RMIService extends BasicService implements RemoteService {

    public static final byte DEFAULT_RMI_INVOKE_INSTRUCTION = 0x38;

    public static final byte NORMAL_TAG = (byte) 0x81;
    public static final byte EXCEPTION_TAG = (byte) 0x82;
    public static final byte CARD_EXCEPTION = 0x21;
    public static final byte CARD_RUNTIME_EXCEPTION = 0x22;
    public static final byte USER_EXCEPTION = 0x27;

    private static final short OBJECT_ID = 1;

    private final Remote remote;

    public RMIService(Remote initialObject) {
        remote = initialObject;
    }

    public boolean processCommand(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (selectingApplet()) {
                selectResponse(out);
            } else if (buffer[ISO7816.OFFSET_CLA] == (byte) 0x80 && getINS(apdu) == DEFAULT_RMI_INVOKE_INSTRUCTION) {
                short length = receiveInData(apdu);
                invoke(new DataInputStream(new ByteArrayInputStream(buffer, ISO7816.OFFSET_CDATA, length)), out);
            } else {
                return false;
            }
        } catch (IOException e) {
            ISOException.throwIt(ISO7816.SW_WRONG_DATA);
        }
        byte[] answer = bytes.toByteArray();
        Util.arrayCopyNonAtomic(answer, (short) 0, buffer, ISO7816.OFFSET_CDATA, (short) answer.length);
        setOutputLength(apdu, (short) answer.length);
        return succeed(apdu);
    }

    /* 6F len 6E len 5E len, version 2.2, invoke INS, the initial reference. */
    private void selectResponse(DataOutputStream out) throws IOException {
        String name = remote.getClass().getName();
        byte[] packageName = name.substring(0, name.lastIndexOf('.')).replace('.', '/').getBytes("UTF-8");
        byte[] className = name.substring(name.lastIndexOf('.') + 1).getBytes("UTF-8");
        int length = 9 + packageName.length + className.length;
        out.write(new byte[] {0x6F, (byte) (length + 4), 0x6E, (byte) (length + 2), 0x5E, (byte) length,
                0x02, 0x02, DEFAULT_RMI_INVOKE_INSTRUCTION, NORMAL_TAG});
        out.writeShort(OBJECT_ID);
        out.writeByte(0); // hash modifier length
        out.writeByte(packageName.length);
        out.write(packageName);
        out.writeByte(className.length);
        out.write(className);
    }

    private void invoke(DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort(); // object id: this service exports one object
        Method method = findMethod(in.readShort());
        if (method == null)
            ISOException.throwIt(ISO7816.SW_FUNC_NOT_SUPPORTED);
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            params[i] = read(in, types[i]);
        try {
            Object result = method.invoke(remote, params);
            out.writeByte(NORMAL_TAG);
            write(out, method.getReturnType(), result);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            out.writeByte(EXCEPTION_TAG);
            if (cause instanceof CardException) {
                out.writeByte(cause instanceof UserException ? USER_EXCEPTION : CARD_EXCEPTION);
                out.writeShort(((CardException) cause).getReason());
            } else if (cause instanceof CardRuntimeException) {
                out.writeByte(CARD_RUNTIME_EXCEPTION);
                out.writeShort(((CardRuntimeException) cause).getReason());
            } else {
                throw new RuntimeException(cause);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private Method findMethod(short id) {
        for (Class<?> c = remote.getClass(); c != null; c = c.getSuperclass())
            for (Class<?> i : c.getInterfaces())
                if (Remote.class.isAssignableFrom(i))
                    for (Method m : i.getMethods())
                        if (methodId(m) == id)
                            return m;
        return null;
    }

    /** The first two bytes of SHA-1 of the method's name and descriptor. */
    public static short methodId(Method m) {
        String signature = m.getName() + MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString();
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(signature.getBytes("UTF-8"));
            return (short) ((sha[0] << 8) | (sha[1] & 0xff));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new SecurityException(e.getMessage());
        }
    }

    /** Reads a value of the type; null for void. */
    public static Object read(DataInputStream in, Class<?> type) throws IOException {
        if (type.isArray()) {
            Object array = Array.newInstance(type.getComponentType(), in.readUnsignedByte());
            for (int i = 0; i < Array.getLength(array); i++)
                Array.set(array, i, read(in, type.getComponentType()));
            return array;
        }
        if (type == byte.class)
            return in.readByte();
        if (type == boolean.class)
            return in.readBoolean();
        if (type == short.class)
            return in.readShort();
        if (type == int.class)
            return in.readInt();
        return null;
    }

    /** Writes a value of the type; nothing for void. */
    public static void write(DataOutputStream out, Class<?> type, Object value) throws IOException {
        if (type.isArray()) {
            out.writeByte(Array.getLength(value));
            for (int i = 0; i < Array.getLength(value); i++)
                write(out, type.getComponentType(), Array.get(value, i));
        } else if (type == byte.class) {
            out.writeByte((Byte) value);
        } else if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == short.class) {
            out.writeShort((Short) value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        }
    }
}
