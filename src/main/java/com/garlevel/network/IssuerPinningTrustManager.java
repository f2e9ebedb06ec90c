/*
 * Checks server certificate chains with the platform's default trust manager, then also requires
 * that some certificate in the chain has an issuer CN matching a fixed list of CA names. The match
 * compares String.hashCode values. Client checks and the accepted-issuer list go straight to the
 * default manager. PinnedSSLSocketFactory installs this manager into its TLS context.
 */
package com.garlevel.network;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class IssuerPinningTrustManager implements X509TrustManager  
{  
    private X509TrustManager delegate = null;  
  
    /**
     * Each entry is compared with the hash of the first issuer-DN item that contains "CN=", so the
     * name, case and spacing must match that item exactly as getName returns it.
     */
    private static final int[] knownIssuerHashes = {
    	"CN=DigiCert SHA2 Secure Server CA".hashCode(),
    	"CN=DigiCert Global Root CA".hashCode(),
    	"CN=AddTrust External CA Root".hashCode(),
    	"CN=GlobalSign Root CA".hashCode(),
    	"CN=Entrust Root Certification Authority".hashCode(),
    	"CN=GeoTrust Global CA".hashCode(),
    	"CN=thawte Primary Root CA".hashCode(),
    	"CN=VeriSign Class 3 Public Primary Certification Authority - G5".hashCode(),
    	"CN=Certum Trusted Network CA".hashCode(),
    	"CN=DigiCert High Assurance EV Root CA".hashCode(),
    	"CN=GlobalSign".hashCode(),
    	"CN=GeoTrust Primary Certification Authority".hashCode()
    };  
  
    /**
     * The delegate is the first trust manager from the default factory, initialised with a null
     * KeyStore so it uses the system CA store.
     */
    public IssuerPinningTrustManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException   
    {  
        TrustManagerFactory ts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());  
        // Use the system's default CA store
        ts.init((KeyStore) null);  
        TrustManager[] tms = ts.getTrustManagers();  
        if(tms.length == 0)   
        {  
            throw new NoSuchAlgorithmException("no trust manager found");  
        }  
        delegate = (X509TrustManager)tms[0];  
    }  
  
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException   
    {  
        this.delegate.checkClientTrusted(chain, authType);  
    }  
      
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException   
    {  
        // A null or empty chain is rejected before delegating.
        if(chain == null || chain.length <= 0)   
        {  
        	throw new java.security.cert.CertificateException();  
        }
        
        // Default path validation runs first and its exception propagates, so the issuer check can
        // only narrow what the platform accepts.
        this.delegate.checkServerTrusted(chain, authType);
        
        // Accept only if some certificate's issuer CN is one of the known CAs
        boolean foundHash = false;
        
        // The loop stops at the first certificate whose issuer matches. When an issuer DN has no
        // CN item, iHash stays 0.
        for(int i = 0; i < chain.length && !foundHash; i++){
            String issuerDN = chain[i].getIssuerX500Principal().getName();  
            // For example, "CN=GlobalSign Root CA,OU=Root CA,O=GlobalSign nv-sa,C=BE" splits with
            // "CN=GlobalSign Root CA" first, and that item's hash equals a listed entry.
            String[] items = issuerDN.split(",");
            int iHash = 0;
            for(String item : items){
            	if (item.contains("CN=")){
            		iHash = item.hashCode();
            		break;
            	}
            }
            for(int hash : knownIssuerHashes){  
                if(hash == iHash)   
                {  
                	foundHash = true;  
                	break;  
                }  
            }
        }
        if(!foundHash)   
        {  
        	throw new java.security.cert.CertificateException();  
        }
    }  
  
    public X509Certificate[] getAcceptedIssuers() 
    {  
        return delegate.getAcceptedIssuers();  
    }  
}
