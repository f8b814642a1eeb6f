/*
 * Holds the constants that the SDK's broadcast senders, its receiver and RsaCipher's callers all
 * share.
 */
package cn.torsalio.sdk.util;

public class Tag {
    /**
     * The SDK's own broadcast action. Its extra "action" is "reAuth" or "stop".
     */
    public static final String RECEIVER = "cn.torsalio.sdk.RECEIVER";

    /**
     * Base64 X.509 RSA public key. The credentials are encrypted with it; only the server holds
     * the private half.
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA34rmfAKHpcqMQH3YK6JPsejxHPrVedERo72JonvfWPt+eONLa7XpZ92zqY3XvMRNxcJgQzNRmrVw3JmAnOj+lNWwmcdTMWnInuNjeD2N30KxkwwrbOzG5EhBuSmTQFAuDNraosWWWaY1TypldswSm0HhOztJa5grmZzgRQIYKCF++0AG/jIn+kCRm0YVwmeXz/Q7jh7wvuwvcHoeGvLbX2c+tEEDCXyY16ZG063MW6jgbHCizbsHY5N2U8aSSaf4ZTqUiIfU402C6o0cOgcc7/7y/NLUp7lbbUXveRG2VvJX9DfdNYOrFy9KNdmNKOrsKuS6JL7kHlSA2vWHjHPIpwIDAQAB";
}
