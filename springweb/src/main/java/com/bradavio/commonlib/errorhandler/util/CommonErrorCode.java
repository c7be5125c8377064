/*
 * The single error code, used when an external error status is unknown.
 */
package com.bradavio.commonlib.errorhandler.util;

public enum CommonErrorCode {
    UnknownHttpStatusForError
}
