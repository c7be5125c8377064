/*
 * Base request carrying the function call identifier, also found in BaseResponse.
 */
package com.bradavio.commonlib.models.kpp;

import lombok.Data;

@Data
public class BaseRequest {
    private String functionCallIdentifier;
}
