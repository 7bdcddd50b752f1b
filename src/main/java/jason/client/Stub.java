package jason.client;

/**
 * Common interface of the generated stubs that provide a JDF.
 */
public interface Stub {

    /**
     * Getter method for jdf from Stub.
     *
     * @return jdf as array of bytes
     */
    public byte[] getJDF();
}
