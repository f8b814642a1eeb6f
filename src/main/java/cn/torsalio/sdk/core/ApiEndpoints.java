/*
 * Builds the SDK's two URLs by appending fixed paths to a base URL taken from a system property.
 */
package cn.torsalio.sdk.core;

/**
 * The server's URLs. Their base is the system property {@value #BASE_URL_PROPERTY}, read on each
 * call, and defaults to a server on this machine.
 */
public class ApiEndpoints {
    public static final String BASE_URL_PROPERTY = "torsalio.sdk.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";

    public static String userSecretUrl() {
        return baseUrl() + "/sdk/userSecret";
    }

    public static String authUrl() {
        return baseUrl() + "/sdk/auth";
    }

    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }
}
