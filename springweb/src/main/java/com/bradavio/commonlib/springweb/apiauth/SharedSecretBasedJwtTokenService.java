/*
 * Signs and checks HMAC-SHA256 JWTs that carry the request body as a "request" claim alongside a
 * fixed issuer, subject and JWT id. generate signs with the sender key and verify checks with the
 * receiver key, so the keys configured on caller and callee must match. Both methods replace a
 * body longer than the allowed length with null before using it, which keeps the claim the same on
 * each side.
 */
package com.bradavio.commonlib.springweb.apiauth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.bradavio.commonlib.models.converter.DatatypeConverter;

import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedSecretBasedJwtTokenService implements JwtBasedAuthenticationService {
    private static final Logger log = LoggerFactory.getLogger(SharedSecretBasedJwtTokenService.class);

    private ApiAuthConfiguration configuration;

    public SharedSecretBasedJwtTokenService(ApiAuthConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void verify(String requestJwtToken, String payLoad) {
        // A null or empty token is rejected here with a JWTVerificationException before any
        // decoding is attempted.
        if (requestJwtToken == null || requestJwtToken.isEmpty()) {
            throw new JWTVerificationException("No token is provided to verify. ",
                    new IllegalArgumentException("Token must not be null/empty."));
        }

        if (payLoad.length() > configuration.getAllowedPayloadLengthForJwt())
            payLoad = null;

        JWTVerifier verifier = JWT.require(algorithm(configuration.getReceiverSharedKey()))
                .withIssuer(configuration.getIssuer())
                .withSubject(configuration.getSubject())
                .withJWTId(configuration.getJwtId())
                .withClaim("request", payLoad)
                .build();
        // Throws JWTVerificationException when the signature, any required claim or the expiry
        // check fails.
        verifier.verify(requestJwtToken);
    }

    @Override
    public String generate(String payLoad) {
        // One timestamp feeds not-before, issued-at and expiry, so a configured lifetime of 60000
        // ms gives a token valid for exactly one minute from now.
        long currentTime = System.currentTimeMillis();

        if (payLoad.length() > configuration.getAllowedPayloadLengthForJwt())
            payLoad = null;

        return JWT.create()
                .withIssuer(configuration.getIssuer())
                .withSubject(configuration.getSubject())
                .withJWTId(configuration.getJwtId())
                .withNotBefore(new Date(currentTime))
                .withClaim("request", payLoad)
                .withExpiresAt(new Date(currentTime + configuration.getExpirsAfterMilis()))
                .withIssuedAt(new Date(currentTime))
                .sign(algorithm(configuration.getSenderSharedKey()));
    }

    private Algorithm algorithm(String sharedKey) {
        // The key is given as hex text and parsed to raw bytes before use.
        return Algorithm.HMAC256(DatatypeConverter.parseHexBinary(sharedKey));
    }

    @Override
    public String inputStreamToString(InputStream inputStream) {

        StringBuilder builder = new StringBuilder();

        Scanner scanner = new Scanner(inputStream);

        // Lines are joined without separators and all remaining whitespace is then removed, giving
        // the same normalized form that the interceptor signs.
        while(scanner.hasNext()) {
            builder.append(scanner.nextLine());
        }
        String data = builder.toString();

        data = data.replaceAll("\\s", "");

        return data;
    }

}
