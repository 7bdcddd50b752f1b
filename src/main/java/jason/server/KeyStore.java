package jason.server;

import javacard.security.Key;

/**
 * The card's key store: a key, its algorithm and a freshness counter for each role.
 */
public class KeyStore {

    private Key[] keys;
    private byte[] algorithms;

    public byte[] freshnessCounters;

    public KeyStore(short size) {
        keys = new Key[size];
        algorithms = new byte[size];
        freshnessCounters = new byte[size];
    }

    public Key getKey(byte role) {
        return keys[role];
    }

    /**
     * Keeps the key and its algorithm for the role and starts its freshness counter again. Answers
     * false for a null key or a role outside the store.
     */
    public boolean setKey(byte role, Key key, byte algorithm) {
        if (key == null || role < 0 || role >= keys.length)
            return false;
        keys[role] = key;
        algorithms[role] = algorithm;
        freshnessCounters[role] = 0;
        return true;
    }
}
