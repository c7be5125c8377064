/*
 * Checks a String against the annotation's list. initialize splits the list on commas and trims
 * each entry once, and isValid makes an exact, case-sensitive membership test.
 */
package com.bradavio.commonlib.springweb.validator.allowedvalues;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.List;

public class AllowedValuesValidator implements ConstraintValidator<AllowedValues, String> {

    private List<String> allowedValues;

    @Override
    public void initialize(final AllowedValues constraintAnnotation) {
        // "http, https" becomes ["http", "https"]; "a,,b" also allows the empty string.
        allowedValues = Arrays.stream(constraintAnnotation.values().split(",")).map(String::trim).toList();
    }

    @Override
    public boolean isValid(final String valueForValidation, final ConstraintValidatorContext context) {
        return allowedValues.contains(valueForValidation);
    }
}
