/*
 * Exercises static helpers and validation annotations without a Spring context: TOTP codes checked
 * against matching and other seeds, the hex and allowed-value constraints through a default
 * Jakarta validator, EndpointUtil's response builders and binding-error message, and its repeated
 * and consecutive character checks. Each check pairs an accepted input with rejected ones to pin
 * down the boundary.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.models.kpp.BaseException;
import com.bradavio.commonlib.models.kpp.BaseRequest;
import com.bradavio.commonlib.models.kpp.BaseResponse;
import com.bradavio.commonlib.models.kpp.StatusType;
import com.bradavio.commonlib.springweb.opt.TotpHandler;
import com.bradavio.commonlib.springweb.util.EndpointUtil;
import com.bradavio.commonlib.springweb.validator.allowedvalues.AllowedValues;
import com.bradavio.commonlib.springweb.validator.hexvalidate.HexValidate;

import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.validation.BeanPropertyBindingResult;

class UtilitiesTest {

    @Test
    void totpCodesValidateOnlyWithTheirSeed() {
        String code = TotpHandler.generateOtp("seed-one");
        assertThat(TotpHandler.validateOtp("seed-one", code)).isTrue();
        assertThat(TotpHandler.validateOtp("seed-two", code)).isFalse();

        // The three-argument forms with 120 must agree with each other in the same way the default
        // forms do.
        String slowCode = TotpHandler.generateOtp("seed-one", 120);
        assertThat(TotpHandler.validateOtp("seed-one", slowCode, 120)).isTrue();
        assertThat(TotpHandler.validateOtp("seed-two", slowCode, 120)).isFalse();
    }

    static class Key {
        @HexValidate
        String hex;
        @AllowedValues(values = "http, https")
        String scheme = "https";

        Key(String hex, String scheme) {
            this.hex = hex;
            this.scheme = scheme;
        }
    }

    /**
     * Builds a fresh validator for each call and reduces violations to their property paths, so a
     * field that breaks more than one rule is still listed once.
     */
    private static Set<String> invalid(Key key) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        return validator.validate(key).stream().map(v -> v.getPropertyPath().toString()).collect(Collectors.toSet());
    }

    @Test
    void validatorsAcceptOnlyEvenHexAndListedValues() {
        // 0aFF passes, with an even number of hex digits in mixed case; odd length, non-hex
        // letters, empty and null all fail, and ftp is not in the list. Both http and https pass,
        // so the space after the comma in the allowed list does no harm.
        assertThat(invalid(new Key("0aFF", "http"))).isEmpty();
        assertThat(invalid(new Key("0aF", "https"))).containsExactly("hex");
        assertThat(invalid(new Key("zz", "https"))).containsExactly("hex");
        assertThat(invalid(new Key("", "https"))).containsExactly("hex");
        assertThat(invalid(new Key(null, "ftp"))).containsExactlyInAnyOrder("hex", "scheme");
    }

    @Test
    void endpointResponsesAndErrorMessages() {
        BaseResponse failed = EndpointUtil.prepareErrorResponse("R1", "went wrong");
        assertThat(failed.getExecutionStatus().getStatusType()).isEqualTo(StatusType.FAILED);
        assertThat(failed.getExecutionStatus().getStatusCodeData().getReason()).isEqualTo("R1");
        assertThat(failed.getExecutionStatus().getStatusCodeData().getMessage()).isEqualTo("went wrong");

        BaseException exception = new BaseException();
        exception.setFunctionCallIdentifier("call-1");
        exception.setSubject("card");
        exception.setSubjectIdentifier("c-9");
        BaseResponse fromException = EndpointUtil.prepareErrorResponse(exception, "R2", "bad card");
        assertThat(fromException.getFunctionCallIdentifier()).isEqualTo("call-1");
        assertThat(fromException.getExecutionStatus().getStatusCodeData().getSubject()).isEqualTo("card");
        assertThat(fromException.getExecutionStatus().getStatusCodeData().getSubjectIdentifier()).isEqualTo("c-9");
        assertThat(fromException.toString()).contains("call-1", "R2", "bad card");

        BaseRequest request = new BaseRequest();
        request.setFunctionCallIdentifier("call-2");
        // The request supplies the call id, while status type and reason come back null, so
        // nothing from the failed response passed as the second argument shows up in them.
        BaseResponse answer = EndpointUtil.prepareResponse(request, failed);
        assertThat(answer.getFunctionCallIdentifier()).isEqualTo("call-2");
        assertThat(answer.getExecutionStatus().getStatusType()).isNull();
        assertThat(answer.getExecutionStatus().getStatusCodeData().getReason()).isNull();

        BeanPropertyBindingResult result = new BeanPropertyBindingResult(request, "request");
        result.rejectValue("functionCallIdentifier", "format", "must be numeric");
        // The message is the field, " : ", the rejected value read from the bean (call-2, set on
        // the request above), the message in brackets, then a trailing ", ".
        assertThat(EndpointUtil.getErrorMessage(result)).isEqualTo("functionCallIdentifier : call-2 [must be numeric], ");
    }

    @Test
    void repeatedAndConsecutiveCharacters() {
        // A run of one character must reach the given length: four 1s pass, three fail, and aaa is
        // shorter than 4 in total.
        assertThat(EndpointUtil.isSameNumberOrCharacter("a1111b", 4)).isTrue();
        assertThat(EndpointUtil.isSameNumberOrCharacter("a111b", 4)).isFalse();
        assertThat(EndpointUtil.isSameNumberOrCharacter("aaa", 4)).isFalse();
        // Runs of 3 count whether ascending (123) or descending (cba); 1324 has no such run, and
        // 12 is too short.
        assertThat(EndpointUtil.isConsecutiveNumberOrCharacter("x123y", 3)).isTrue();
        assertThat(EndpointUtil.isConsecutiveNumberOrCharacter("cba", 3)).isTrue();
        assertThat(EndpointUtil.isConsecutiveNumberOrCharacter("1324", 3)).isFalse();
        assertThat(EndpointUtil.isConsecutiveNumberOrCharacter("12", 3)).isFalse();
    }
}
