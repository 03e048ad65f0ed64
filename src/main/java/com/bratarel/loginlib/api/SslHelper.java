/*
 * Builds an SSLSocketFactory whose trust rests on a single X.509 certificate stored as a raw
 * resource. readCert parses the certificate, buildKeyStore places it in an empty in-memory key
 * store, and buildSSLSocketFactory feeds that store to a TrustManagerFactory and a TLS SSLContext.
 * At each stage, checked exceptions are printed and swallowed rather than thrown to the caller.
 */
package com.bratarel.loginlib.api;

import android.content.Context;

import com.renladex.bike.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {
    /**
     * 根据raw的证书类型创建SSLSocketFactory
     */
    public static SSLSocketFactory buildSSLSocketFactory(Context context) {
        KeyStore ks = null;
        try {
            ks = buildKeyStore(context, R.raw.ailianliancom);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the platform's default algorithm. The resulting trust managers accept only chains
        // anchored in the key store built above.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(ks);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and a null
            // SecureRandom selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Null is returned when no TLS context could be obtained.
        if (sslContext == null) {
            return null;
        }

        return sslContext.getSocketFactory();
    }

    /**
     * 解析证书
     */
    private static KeyStore buildKeyStore(Context context, int keyStoreRawRes) throws KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store. A KeyStore must be loaded before
        // setCertificateEntry can be called.
        keyStore.load(null, null);
        Certificate ca = readCert(context, keyStoreRawRes);
        // Stored as a trusted-certificate entry under the alias "ca", which only needs to be
        // unique within this store.
        keyStore.setCertificateEntry("ca", ca);
        return keyStore;
    }

    private static Certificate readCert(Context context, int keyStoreRawRes) {
        Certificate localCertificate = null;
        InputStream inputStream = context.getResources().openRawResource(keyStoreRawRes);
        try {
            CertificateFactory localCertificateFactory = CertificateFactory.getInstance("X.509");
            // On a parse error the exception is printed and null is returned.
            localCertificate = localCertificateFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on every path, and an error while closing is
            // only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return localCertificate;
    }
}
