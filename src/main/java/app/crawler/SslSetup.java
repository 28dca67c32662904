/*
 * Replaces the JVM-wide defaults of HttpsURLConnection with a TLS context whose trust manager
 * accepts any server certificate chain and a hostname verifier that accepts any host name.
 * Connections created after install runs use these defaults unless they are given their own
 * factory or verifier, so install must run before the crawler opens its connections.
 */
package app.crawler;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the crawler fetch every https page, whatever certificate the site shows.
 */
public final class SslSetup {

    private SslSetup() {
    }

    public static void install() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, so no issuer is advertised as accepted.
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            // Returns without throwing, so any chain the server sends passes.
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, trustAll, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
    }
}
