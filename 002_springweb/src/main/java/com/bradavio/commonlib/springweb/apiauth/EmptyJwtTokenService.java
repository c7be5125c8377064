package com.bradavio.commonlib.springweb.apiauth;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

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

    @Override
    public String inputStreamToString(InputStream inputStream) {
        return new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).lines()
                .collect(Collectors.joining()).replaceAll("\\s", "");
    }
}
