/*
 * Response model whose data object carries two strings, random1 and service_certificate; unlike
 * the sibling result types it does not extend ApiError.
 */
package com.bravitor.c01.httpresult.encryptionchip;

public class GetSecureCertificateResult {
    public static class Result {
        private String random1;
        private String service_certificate;

        public String getRandom1() {
            return random1;
        }

        public String getService_certificate() {
            return service_certificate;
        }
    }

    private Result data;

    public Result getData() {
        return data;
    }
}
