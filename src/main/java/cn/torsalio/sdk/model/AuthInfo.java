/*
 * JSONHelper.parseObject fills these fields by name, so each field name must equal its JSON
 * member, including access_token.
 */
package cn.torsalio.sdk.model;

/**
 * The auth URL's answer. access_token is AES-encrypted with characters 8-23 of the user secret.
 */
public class AuthInfo {
    private String resCode;
    private String access_token;
    private String appId;
    /**
     * This is a String even when the member is numeric, because JSONHelper turns 7200 into "7200".
     */
    private String expireSecond;

    public String getResCode() {
        return resCode;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAppId() {
        return appId;
    }

    public String getExpireSecond() {
        return expireSecond;
    }
}
