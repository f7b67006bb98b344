/*
 * HostnameVerifier built for a ModelRequestTask; verify hands the session to the
 * HttpsURLConnection default hostname verifier together with one fixed host name.
 */
package com.bravitor.c01.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustedHostVerifier implements HostnameVerifier {
    final ModelRequestTask task;

    TrustedHostVerifier(ModelRequestTask task) {
        this.task = task;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify("api.lockservice.example", session);
    }
}
