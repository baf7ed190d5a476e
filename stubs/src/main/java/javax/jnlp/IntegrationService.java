// Stand-in for the Java Web Start API (gone from current JDKs): the desktop-integration service, only looked up.
package javax.jnlp;

public interface IntegrationService {
}
