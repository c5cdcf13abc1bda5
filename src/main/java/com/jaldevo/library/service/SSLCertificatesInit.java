package com.jaldevo.library.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 为 OkHttp 准备 SSLSocketFactory 与 X509TrustManager：使用系统默认的证书信任（不信任任意证书）。
 */
public class SSLCertificatesInit {

  /**
   * 填充两个单元素数组：factorys[0] 与 trustManagers[0]。
   */
  public static void init(SSLSocketFactory[] factorys, X509TrustManager[] trustManagers) {
    try {
      TrustManagerFactory trustManagerFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init((KeyStore) null);
      X509TrustManager trustManager = null;
      for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          trustManager = (X509TrustManager) manager;
          break;
        }
      }
      if (trustManager == null) {
        throw new IllegalStateException("no X509TrustManager in the platform defaults");
      }
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new TrustManager[]{trustManager}, null);
      factorys[0] = sslContext.getSocketFactory();
      trustManagers[0] = trustManager;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
