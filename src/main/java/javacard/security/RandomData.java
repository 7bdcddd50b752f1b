package javacard.security;

/**
 * This class implements a very *simple* (non-random) random data algorithm.
 */
public class RandomData {

    private byte seed = 52;

    /**
     * Pseudo random algorithm id.
     */
    public static final byte ALG_PSEUDO_RANDOM              = 0x01;

    /**
     * Secure random algorithm id.
     */
    public static final byte ALG_SECURE_RANDOM              = 0x02;

    /* Instances are created through getInstance. */
    protected RandomData() {}

    /**
     * Answers a new instance of RandomData using no crypto-secure algorithm.
     * @param algorithm ID of the random Algorithm (ignored)
     * @return A new instance of RandomData
     */
    public final static RandomData getInstance( byte algorithm ) throws CryptoException {
        return new RandomData();
    }

    /**
     * Answers a random data of length length.
     * @param buffer Stores the random bytes
     * @param offset The offset in buffer where the output is stored
     * @param length The number of random bytes to be stored in the buffer
     */
    public void generateData( byte[] buffer, short offset, short length ) throws CryptoException {
        for (short i = 0; i < length; i++) {
            buffer[(short) (offset + i)] = seed;
            seed <<= 2;
            seed ^= 0xffffffa7;
        }
    }

    /**
     * Sets seed data for pseudo random number generation.
     * @param buffer the input array containing the seed data.
     * @param offset the offset into the input array.
     * @param length the length of the seed data.
     */
    public void setSeed( byte[] buffer, short offset, short length ) {
        seed = buffer[offset];
        for (short i = 1; i < length; i++) {
            seed ^= buffer[(short) (offset + i)];
        }
    }
}
