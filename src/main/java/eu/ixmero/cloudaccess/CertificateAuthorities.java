/*
 * Builds an X509TrustManager that trusts the platform's default CA certificates plus the
 * certificates that PemBuilder supplies for the given names. The default manager's accepted
 * issuers and the parsed extra certificates are copied into a fresh in-memory KeyStore, and a new
 * TrustManagerFactory built on it yields the result. On any exception it logs and returns the
 * platform default trust manager instead, and if that also fails it returns null, so callers must
 * handle null.
 */
package eu.ixmero.cloudaccess;

import pem.PemBuilder;

import eu.ixmero.util.AppLog;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateAuthorities {

    public static X509TrustManager createTrustManager(String... extraCertificateFilenames) {
        //optionally add more certificates for trust check

        try {
            List<Certificate> certificates = new ArrayList<>();

            //existing certificates from default truststore
            TrustManagerFactory defaultTrustManagerFactory =
                    TrustManagerFactory
                            .getInstance(TrustManagerFactory
                                    .getDefaultAlgorithm());
            defaultTrustManagerFactory.init((KeyStore) null);
            // Only the first default trust manager is read; if it is not an X509TrustManager, the
            // cast throws and the fallback path runs.
            for (X509Certificate certificate : ((X509TrustManager) defaultTrustManagerFactory.getTrustManagers()[0]).getAcceptedIssuers()) {
                certificates.add(certificate);
            }

            //additional certificates
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Any parse failure throws CertificateException, which sends control to the fallback.
            certificates.addAll(certificateFactory.generateCertificates(openCertificateStream(extraCertificateFilenames)));

            //generate truststore with the certificates
            char[] password = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty keystore; each certificate then gets its
            // list index (0, 1, 2, …) as a unique alias.
            keyStore.load(null, password);
            int i = 0;
            for (Certificate certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(i), certificate);
                i++;
            }

            //key managers
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory
                            .getInstance(KeyManagerFactory
                                    .getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);

            //trust manager
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory
                            .getInstance(TrustManagerFactory
                                    .getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Guards the cast below; an unexpected set of managers throws, and the catch then
            // returns the platform default trust manager.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            return trustManager;

        } catch (Exception e) {
            AppLog.error("Could not create TLS Trust Manager", e);
            //fall back to default
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                return (X509TrustManager) trustManagers[0];
            } catch (Exception e2) {
                AppLog.error("Could not fall back to default TLS Trust Manager", e2);
                return null;
            }
        }

    }

    /**
     * All names go into one PemBuilder, so the returned single stream carries every certificate
     * for generateCertificates to read.
     */
    private static InputStream openCertificateStream(String... certificateFilenames) {

        PemBuilder builder = new PemBuilder();
        for (String filename : certificateFilenames) {
            builder.append(filename);
        }

        return builder.inputStream();
    }
}
