package com.bradavio.commonlib.springweb.apiauth;

import java.io.InputStream;

/**
 * Issues and checks the X-KM-Api-Token of calls between services; the token is bound to the
 * request body.
 */
public interface JwtBasedAuthenticationService {

    /**
     * Throws when the token is missing, invalid, expired or made for another payload.
     */
    void verify(String requestJwtToken, String payLoad);

    String generate(String payLoad);

    /**
     * Reads a request body as the payload the token is bound to, whitespace removed.
     */
    String inputStreamToString(InputStream inputStream);
}
