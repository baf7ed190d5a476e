// Stand-in for the Java Web Start API (gone from current JDKs): thrown when a service is absent.
package javax.jnlp;

public class UnavailableServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnavailableServiceException(String message) {
        super(message);
    }
}
