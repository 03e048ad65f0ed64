/*
 * An X509TrustManager whose client and server checks pass to the platform's default trust manager
 * when its flag is set; that manager is loaded lazily and cached per instance. Static helpers
 * build a hostname verifier that matches the host in SDKApiClient.BASE_URL. They also cache a
 * one-element array of these managers and build an SSLSocketFactory from that array.
 */
package com.bratarel.loginlib.util;

import com.bratarel.loginlib.api.SDKApiClient;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Helps to make HTTPS connections that accept self-signed SSL certificate
 */
public class TrustManagerManipulator implements X509TrustManager {
	/**
	 * Empty array returned by getAcceptedIssuers when issuers are not taken from the platform
	 * manager.
	 */
	private static final X509Certificate[] acceptedIssuers = new X509Certificate[] {};

	private boolean isSSlVerify=false;

	/**
	 * Filled on first use by getPlatformTrustManager and reused after that.
	 */
	private X509TrustManager platformTrustManager;

	public TrustManagerManipulator(boolean isSSlVerify){
		this.isSSlVerify=isSSlVerify;
	}

	private synchronized X509TrustManager getPlatformTrustManager() throws CertificateException {
		if (platformTrustManager == null) {
			try {
				// Passing a null KeyStore makes the factory use the system's default trust store;
				// the first X509TrustManager it offers is kept.
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager t : tmf.getTrustManagers()) {
					if (t instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) t;
						break;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				throw new CertificateException(e);
			} catch (KeyStoreException e) {
				throw new CertificateException(e);
			}
			// If the factory offers no X509 manager, a CertificateException is thrown, so the
			// check fails instead of passing.
			if (platformTrustManager == null) {
				throw new CertificateException("No X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	public static HostnameVerifier getHostnameVerifier(final boolean isSSLVerify) {
		return new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				if(!isSSLVerify) {
					return true;
				}
				// BASE_URL minus its "https://" prefix
				if (hostname.equals(SDKApiClient.BASE_URL.substring(8))){
					return true;
				}else {
					return false;
				}
			}
		};
	}

    /**
     * Initialises an SSLContext for protocol "SSL" with the array from defaultTrustManagers(true)
     * and a new SecureRandom, then returns the context's socket factory.
     */
    public static SSLSocketFactory allowSpecialSSL(boolean isSSLOn) {
		SSLContext sslContext = null;
        try {
            X509TrustManager[] tm = defaultTrustManagers(true);
            SSLContext instance = SSLContext.getInstance("SSL");
			instance.init(null, tm, new SecureRandom());
			sslContext = instance;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }
	
	/**
	 * A shared cached array that is rebuilt whenever the requested flag differs from the cached
	 * manager's flag. For example, the calls true, true, false, true create three instances.
	 */
	private static X509TrustManager[] trustManagers;
    /** Return default trust manager list */
    public static X509TrustManager[] defaultTrustManagers(boolean isSSlVerify) {
        if (trustManagers == null || ((TrustManagerManipulator) trustManagers[0]).isSSlVerify != isSSlVerify) {
            trustManagers = new X509TrustManager[] { new TrustManagerManipulator(isSSlVerify) };
        }
        return trustManagers;
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With the flag set, the platform manager throws CertificateException for a chain it does
        // not trust.
        if (isSSlVerify) {
            getPlatformTrustManager().checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (isSSlVerify) {
            getPlatformTrustManager().checkServerTrusted(chain, authType);
        }
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
		return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
		return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // When verifying, the issuers come from the platform manager; if that manager cannot be
        // loaded, the empty array is returned instead of an exception.
        if (isSSlVerify) {
            try {
                return getPlatformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return acceptedIssuers;
            }
        }
        return acceptedIssuers;
    }
}
