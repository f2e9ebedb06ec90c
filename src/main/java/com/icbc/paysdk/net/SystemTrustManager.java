/*
 * Hands every certificate check to the platform's default X509 trust manager, which is looked up
 * once in the constructor. The factory field points back to the TlsSocketFactory that built this
 * manager. If no default manager is found, every check fails with CertificateException and the
 * list of accepted issuers is empty.
 */
package com.icbc.paysdk.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 使用系统默认的信任管理器校验证书
class SystemTrustManager implements X509TrustManager {
    final TlsSocketFactory factory;
    private final X509TrustManager defaultTrustManager;
    SystemTrustManager(TlsSocketFactory factory){
        this.factory=factory;
        // The lookup runs once here, so an instance built without a default manager rejects every
        // chain for its whole life.
        this.defaultTrustManager=findDefaultTrustManager();
    }

    /**
     * Returns the first X509TrustManager from the platform default factory, or null when there is
     * none or the lookup fails.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            // Uses the platform's default algorithm name, so the trust rules match what the system
            // itself applies.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory load the system default CA store.
            tmf.init((KeyStore) null);
            // The first X509 manager returned is used; any others are ignored.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // 没有可用的默认信任管理器时，所有证书校验都会失败
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no default manager every client chain is rejected, never accepted.
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        // Any CertificateException from the default manager reaches the caller unchanged.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no default manager every server chain is rejected, never accepted.
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        // Any CertificateException from the default manager reaches the caller unchanged.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (defaultTrustManager == null) {
            // Empty array rather than null when no default manager was found.
            return new X509Certificate[0];
        }
        // When a default manager exists, its list of trusted issuers is returned unchanged.
        return defaultTrustManager.getAcceptedIssuers();
    }

}
