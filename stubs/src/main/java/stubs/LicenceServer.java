// Stand-in for the vendor's licence server, which these machines cannot reach: it always refuses.
package stubs;

public final class LicenceServer {
    private LicenceServer() {
    }

    /** The refusal for this product and user; a real server would answer "" for a licensed pair. */
    public static String check(String product, String user) {
        return "The licence server refused " + product + " for user " + user + ": no licence is registered";
    }
}
