package com.bradavio.commonlib.springweb.apiauth;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * JWT settings for calls between services, bound from api.auth. By default the sender adds no
 * token ("non-secure") and authentication is off.
 */
@Data
@ConfigurationProperties(prefix = "api.auth")
public class ApiAuthConfiguration {
    private Boolean senderEnableAuthentication = false;
    /**
     * "shared-secret" signs with senderSharedKey; "non-secure" sends an empty token.
     */
    private String senderAuthProvider = "non-secure";
    /**
     * Regex patterns matched against the request path; an empty list means every call.
     */
    private String[] senderSecureUrlPatternList = new String[0];
    /**
     * HMAC keys in hex.
     */
    private String senderSharedKey;
    private String receiverSharedKey;
    private String issuer;
    private String subject;
    private String jwtId;
    private long expirsAfterMilis = 60000;
    /**
     * A longer payload is left out of the token.
     */
    private int allowedPayloadLengthForJwt = 4096;
}
