/*
 * Stores a fixed eight-byte key. setKey copies eight bytes from the caller's buffer starting at
 * kOff and sets the initialized flag, getKey copies them back out, and clearKey zeroes them and
 * clears the flag.
 */
package javacard.security;

public class XORKey implements DESKey
{
    public static final byte KEYLENGTH=8;

    private byte key[]=new byte[KEYLENGTH];
    private boolean initialized=false;

    public void setKey(byte[] keyData, short kOff)
    throws CryptoException, NullPointerException, ArrayIndexOutOfBoundsException
    {
        // No bounds check is made, so a buffer shorter than kOff+8 throws partway through, after
        // the earlier bytes were overwritten and before initialized is set.
        for(short i=0;i<KEYLENGTH;i++)
            key[i]=keyData[(short) (i+kOff)];
        initialized=true;
    }

    // returns the size of the key
    public byte getKey(byte[] keyData, short kOff) {
        for(short i=0;i<KEYLENGTH;i++)
            keyData[(short) (i+kOff)]=key[i];
        return KEYLENGTH;
    }

    public boolean isInitialized() {
        return initialized;
    }

    // clears the key
    public void clearKey() {
        for(short i=0;i<KEYLENGTH;i++)
            key[i]=(byte)0;
        initialized=false;
    }

    public byte getType()
    {
        return 3;
    }

    public short getSize()
    {
        // Eight bytes at eight bits each gives 64.
        return (short)(KEYLENGTH * 8);
    }
}
