package com.bradavio.commonlib.errorhandler.model.exception;

import com.bradavio.commonlib.errorhandler.util.CommonErrorCode;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * An external server's error answer could not be read: either its status is unknown (an error
 * code) or its body does not parse (the status is kept).
 */
@Getter
public class ExternalServerErrorResponseParseException extends RuntimeException {
    private CommonErrorCode errorCode;
    private HttpStatus status;

    public ExternalServerErrorResponseParseException(CommonErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ExternalServerErrorResponseParseException(HttpStatus status) {
        super(String.valueOf(status));
        this.status = status;
    }
}
