/*
 * SSL socket factory that wraps the socket factory of an SSLContext, created for the chosen
 * protocol and initialised with the given trust manager. Every createSocket overload delegates
 * first and then passes the new socket through enableTlsVersions before returning it. Cipher-suite
 * queries go straight to the delegate unchanged.
 */
package eu.ixmero.cloudaccess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory using the given trust manager and enabling only the given TLS versions
 * on the created sockets.
 * */
public class CustomTrustAndTlsVersionSocketFactory extends SSLSocketFactory {

    public enum TlsVersion {
        TLS_1_2("TLSv1.2"),
        TLS_1_3("TLSv1.3"),
        /** Sockets get both TLS v1.3 and TLS v1.2 enabled */
        TLS_1_3_AND_1_2("TLSv1.3");

        /**
         * This value is passed to SSLContext.getInstance and setEnabledProtocols; for
         * TLS_1_3_AND_1_2 it is TLSv1.3, and enableTlsVersions adds TLSv1.2 itself.
         */
        String name;

        TlsVersion(String name) {
            this.name = name;
        }
    }

    private final X509TrustManager trustManager;
    private final TlsVersion tlsVersion;
    private final SSLSocketFactory delegate;

    public CustomTrustAndTlsVersionSocketFactory(
            TlsVersion tlsVersion, X509TrustManager trustManager) throws KeyManagementException, NoSuchAlgorithmException {
        super();
        this.tlsVersion = tlsVersion;
        this.trustManager = trustManager;
        // Throws NoSuchAlgorithmException if the runtime does not offer the protocol.
        SSLContext sslContext = SSLContext.getInstance(tlsVersion.name);
        // Null key managers and a null random source make the context use JSSE defaults, and a
        // null trust manager likewise selects the platform's default trust.
        sslContext.init(null, trustManager != null ? new TrustManager[]{trustManager} : null, null);
        delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {

        return enableTlsVersions(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {

        return enableTlsVersions(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {

        return enableTlsVersions(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {

        return enableTlsVersions(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {

        return enableTlsVersions(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTlsVersions(Socket socket) {

        // Non-SSL sockets are returned unchanged. Example: TLS_1_3_AND_1_2 enables {TLSv1.3,
        // TLSv1.2}, while TLS_1_2 enables only {TLSv1.2}.
        if (socket instanceof SSLSocket) {

            ((SSLSocket) socket).setEnabledProtocols(tlsVersion == TlsVersion.TLS_1_3_AND_1_2
                    ? new String[]{TlsVersion.TLS_1_3.name, TlsVersion.TLS_1_2.name}
                    : new String[]{tlsVersion.name});
        }

        return socket;
    }

}
