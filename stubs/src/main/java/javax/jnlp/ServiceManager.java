// Stand-in for the Java Web Start service lookup (gone from current JDKs): no service is available, as when not started by Web Start.
package javax.jnlp;

public final class ServiceManager {

    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("Not started through Web Start: " + name);
    }
}
