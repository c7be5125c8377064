/*
 * Helpers for building service responses and checking input. Each response builder attaches a new
 * ExecutionStatus holding an empty StatusCodeData, so callers can set status fields without null
 * checks. The error variants then fill in reason and message and mark the status FAILED. The other
 * helpers flatten validation field errors into one string, format the current time, and detect
 * runs of repeated or consecutive characters.
 */
package com.bradavio.commonlib.springweb.util;

import com.bradavio.commonlib.models.kpp.BaseException;
import com.bradavio.commonlib.models.kpp.BaseRequest;
import com.bradavio.commonlib.models.kpp.BaseResponse;
import com.bradavio.commonlib.models.kpp.ExecutionStatus;
import com.bradavio.commonlib.models.kpp.StatusCodeData;
import com.bradavio.commonlib.models.kpp.StatusType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

public class EndpointUtil {

    private final static Logger LOGGER = LoggerFactory.getLogger(EndpointUtil.class);

    /**
     * Produces a FAILED response with only reason and message set; there is no subject and no
     * function call identifier.
     */
    public static BaseResponse prepareErrorResponse(String reason, String message) {
        BaseResponse response = createBaseResponse();
        response.getExecutionStatus().getStatusCodeData().setReason(reason);
        response.getExecutionStatus().getStatusCodeData().setMessage(message);
        response.getExecutionStatus().setStatusType(StatusType.FAILED);
        return response;
    }

    /**
     * Copies the function call identifier, subject and subject identifier from the exception, so
     * the failure can be matched to its request.
     */
    public static BaseResponse prepareErrorResponse(BaseException e, String reason, String message) {
        BaseResponse response = createBaseResponse();
        response.setFunctionCallIdentifier(e.getFunctionCallIdentifier());
        response.getExecutionStatus().getStatusCodeData().setSubject(e.getSubject());
        response.getExecutionStatus().getStatusCodeData().setSubjectIdentifier(e.getSubjectIdentifier());
        response.getExecutionStatus().getStatusCodeData().setReason(reason);
        response.getExecutionStatus().getStatusCodeData().setMessage(message);
        response.getExecutionStatus().setStatusType(StatusType.FAILED);
        LOGGER.debug("response: {}", response);
        return response;
    }

    /**
     * Discards any execution status already on the given response and installs an empty one. It
     * then copies the request's function call identifier and returns the same object that was
     * passed in.
     */
    public static BaseResponse prepareResponse(BaseRequest baseRequest, BaseResponse baseResponse) {
        baseResponse = prepareResponse(baseResponse);
        baseResponse.setFunctionCallIdentifier(baseRequest.getFunctionCallIdentifier());
        return baseResponse;
    }

    /**
     * Modifies the argument in place, replacing whatever execution status it held with a new empty
     * one, and returns it.
     */
    public static BaseResponse prepareResponse(BaseResponse response) {
        ExecutionStatus executionStatus = new ExecutionStatus();
        StatusCodeData statusCodeData = new StatusCodeData();
        executionStatus.setStatusCodeData(statusCodeData);
        response.setExecutionStatus(executionStatus);
        return response;
    }

    public static BaseResponse createBaseResponse() {
        BaseResponse response = new BaseResponse();
        ExecutionStatus executionStatus = new ExecutionStatus();
        StatusCodeData statusCodeData = new StatusCodeData();
        executionStatus.setStatusCodeData(statusCodeData);
        response.setExecutionStatus(executionStatus);
        return response;
    }

    /**
     * Each field error becomes "field : rejected [message], ". For example, age -1 gives "age : -1
     * [must be positive], ". The trailing separator is kept, global errors are not included, and a
     * result with no field errors gives an empty string.
     */
    public static String getErrorMessage(BindingResult result) {
        StringBuilder message = new StringBuilder();
        List<FieldError> fieldErrorList = result.getFieldErrors();
        for (FieldError fieldError : fieldErrorList) {
            message.append(fieldError.getField())
                    .append(" : ")
                    .append(fieldError.getRejectedValue())
                    .append(" [")
                    .append(fieldError.getDefaultMessage())
                    .append("], ");
        }
        return message.toString();
    }

    public static String getFormattedCurrentTimeAsString(String dateFormatterString) {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. It uses
        // the JVM default time zone, and an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatterString);
        return dateFormat.format(date);
    }

    /**
     * True when some run of checkLength identical characters exists. For example, "a111b" with 3
     * fails at window "a11" and matches at "111". A shorter string gives false, a checkLength of 1
     * gives true for any nonempty string, and 0 or less gives false.
     */
    public static boolean isSameNumberOrCharacter(String inputString, int checkLength) {
        if (inputString.length() < checkLength) {
            return false;
        }
        for (int i = 0; i <= inputString.length() - checkLength; i++) {
            char current = inputString.charAt(i);
            int matched = 1;
            // Counts how many following characters equal the window's first one, stopping at the
            // first mismatch.
            for (int j = i + 1; j < i + checkLength; j++) {
                if (current == inputString.charAt(j)) {
                    matched++;
                } else {
                    break;
                }
            }
            if (matched == checkLength) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some window of checkLength characters rises or falls by exactly one char code per
     * step. For example, "x1234" with 4 matches "1234", and "cba" with 3 matches. A checkLength of
     * 1 or less returns true for any nonempty string.
     */
    public static boolean isConsecutiveNumberOrCharacter(String inputString, int checkLength) {
        if (inputString.length() < checkLength) {
            return false;
        }
        for (int i = 0; i <= inputString.length() - checkLength; i++) {
            boolean isAscOrder = true;
            boolean isDescOrder = true;

            for (int j = i + 1; j < i + checkLength; j++) {
                // These are raw char code differences, so letters and digits are not told apart:
                // "9:" counts as ascending.
                if (inputString.charAt(j) - inputString.charAt(j - 1) != 1) {
                    isAscOrder = false;
                    break;
                }
            }

            for (int j = i + 1; j < i + checkLength; j++) {
                if (inputString.charAt(j) - inputString.charAt(j - 1) != -1) {
                    isDescOrder = false;
                    break;
                }
            }

            if (isAscOrder || isDescOrder) {
                return true;
            }
        }
        return false;
    }

}
