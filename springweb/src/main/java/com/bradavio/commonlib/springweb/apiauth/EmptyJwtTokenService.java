package com.bradavio.commonlib.springweb.apiauth;

import java.io.InputStream;

/**
 * The "non-secure" provider: issues an empty token and accepts any.
 */
public class EmptyJwtTokenService implements JwtBasedAuthenticationService {

    @Override
    public void verify(String requestJwtToken, String payLoad) {
    }

    @Override
    public String generate(String payLoad) {
        return "";
    }

    /**
     * The body is read the same way whatever the provider; reading needs no settings.
     */
    @Override
    public String inputStreamToString(InputStream inputStream) {
        return new SharedSecretBasedJwtTokenService(null).inputStreamToString(inputStream);
    }
}
