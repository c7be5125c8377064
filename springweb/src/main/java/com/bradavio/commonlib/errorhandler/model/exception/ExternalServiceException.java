package com.bradavio.commonlib.errorhandler.model.exception;

import com.bradavio.commonlib.errorhandler.model.ErrorResponse;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.http.HttpStatus;

/**
 * An external server answered with an error status; carries that status and its error body.
 */
@Getter
@Setter
@NoArgsConstructor
public class ExternalServiceException extends RuntimeException {
    private HttpStatus status;
    private ErrorResponse errorResponse;
}
