/*
 * Generates and checks time-based one-time passwords from a shared seed string. Each method turns
 * the seed's bytes into a Base32 secret and builds a Totp on it, either with the library's default
 * clock or with a Clock of the given interval, so a code only checks out when validated with the
 * same seed and the same interval.
 */
package com.bradavio.commonlib.springweb.opt;

import org.apache.commons.codec.binary.Base32;
import org.jboss.aerogear.security.otp.Totp;
import org.jboss.aerogear.security.otp.api.Clock;

public class TotpHandler {
    public static String generateOtp (String seed) {
        Base32 base32 = new Base32();
        // getBytes uses the platform default charset, so a seed with non-ASCII characters gives
        // the same secret only where generation and validation share that charset.
        String secret = base32.encodeAsString(seed.getBytes());
        Totp totp = new Totp(secret);
        return totp.now();
    }

    public static boolean validateOtp (String seed,String otp) {
        Base32 base32 = new Base32();
        String secret = base32.encodeAsString(seed.getBytes());
        Totp totp = new Totp(secret);
        return totp.verify(otp);
    }

    // Two different generateOtp and validateOtp method with flexible OTP refresh time
    public static String generateOtp (String seed,int interval) {
        // The interval sets the length of each code window; validateOtp must get the same interval
        // or it works out codes for different windows.
        Clock clock = new Clock(interval);
        Base32 base32 = new Base32();
        String secret = base32.encodeAsString(seed.getBytes());
        Totp totp = new Totp(secret,clock);
        return totp.now();
    }

    public static boolean validateOtp (String seed,String otp,int interval) {
        Clock clock = new Clock(interval);
        Base32 base32 = new Base32();
        String secret = base32.encodeAsString(seed.getBytes());
        Totp totp = new Totp(secret,clock);
        return totp.verify(otp);
    }

}
