/*
 * Declares a Bean Validation constraint on fields and parameters that HexValuesValidator checks.
 * message, groups and payload are the three attributes Jakarta Validation requires of every
 * constraint annotation.
 */
package com.bradavio.commonlib.springweb.validator.hexvalidate;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value must be non-empty hex text of even length.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = HexValuesValidator.class)
public @interface HexValidate {
    String message() default "must be hex values of even length";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
