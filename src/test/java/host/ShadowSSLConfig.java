package host;

import com.dropbox.core.http.SSLConfig;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Dropbox SDK's certificate pinning (com.dropbox.core.http.SSLConfig, which lets an HTTPS
 * connection trust only Dropbox's own root certificates): no server here can hold a certificate under those roots, so
 * a connection is left to the JVM's trust store, which holds the backend stand-in's certificate (Dropbox's servers
 * have a stand-in there).
 */
@Implements(SSLConfig.class)
public class ShadowSSLConfig {
    /**
     * Left empty, so the connection keeps its default socket factory, and the JVM trust store
     * decides which certificates are accepted.
     */
    @Implementation
    protected static void apply(HttpsURLConnection conn) {
    }
}
