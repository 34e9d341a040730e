/*
 * Supplies TLS sockets whose handshake does not check the certificate chain presented by either
 * side. The constructor builds one TLS SSLContext around a trust manager whose checks all return
 * without throwing and keeps that context's socket factory. Each socket and cipher-suite call is
 * then forwarded unchanged to that factory.
 */
package cz.sollania.portaro.ext.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * SSL socket factory for LDAP connections of departments that switched certificate verification
 * off: accepts any server certificate. JNDI instantiates it by class name through
 * {@link #getDefault()}.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * Built once in the constructor and never replaced; every overridden method forwards to it.
     */
    private final SSLSocketFactory delegate;

    public MySSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers leave key material to the provider's default; the single trust
            // manager takes the place of the default trust store checks.
            context.init(null, new TrustManager[] {new AcceptingTrustManager()}, new SecureRandom());
            this.delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A missing TLS provider or a failing init surfaces as an unchecked exception, so no
            // instance exists without a delegate.
            throw new IllegalStateException("Cannot create SSL context for LDAP", e);
        }
    }

    /**
     * Each call creates a new factory, and with it a new SSLContext and SecureRandom; nothing is
     * cached between calls.
     */
    public static SocketFactory getDefault() {
        return new MySSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the one beneath it.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    /**
     * Returns an unconnected socket that must be connected before the handshake can start.
     */
    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Every check method has an empty body, so no chain is rejected. The socket and engine
     * variants of X509ExtendedTrustManager are overridden as well, and they also pass, so no host
     * name check happens on those paths either.
     */
    private static final class AcceptingTrustManager extends X509ExtendedTrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, so no certificate authorities are offered to the peer as accepted
            // issuers.
            return new X509Certificate[0];
        }
    }
}
