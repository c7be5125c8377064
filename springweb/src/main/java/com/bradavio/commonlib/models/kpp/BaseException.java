package com.bradavio.commonlib.models.kpp;

import lombok.Getter;
import lombok.Setter;

/**
 * A failure tied to one call: the call identifier and the subject it concerns go into the error
 * response.
 */
@Getter
@Setter
public class BaseException extends RuntimeException {
    private String functionCallIdentifier;
    private String subject;
    private String subjectIdentifier;
}
