/*
 * Status details: the subject, its identifier, a reason and a message.
 */
package com.bradavio.commonlib.models.kpp;

import lombok.Data;

@Data
public class StatusCodeData {
    private String subject;
    private String subjectIdentifier;
    private String reason;
    private String message;
}
