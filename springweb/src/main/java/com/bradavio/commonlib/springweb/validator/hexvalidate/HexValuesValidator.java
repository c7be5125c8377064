/*
 * Bean Validation check that accepts a string only when it is non-null, has even length and holds
 * one or more hex digits in either case, so it splits into whole digit pairs.
 */
package com.bradavio.commonlib.springweb.validator.hexvalidate;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class HexValuesValidator implements ConstraintValidator<HexValidate, String> {
    
    @Override
    public void initialize(
            final HexValidate constraintAnnotation) {
        
    }
    
    @Override
    public boolean isValid(
            final String valueForValidation,
            final ConstraintValidatorContext context) {
        
        boolean result = false;
        
        // Null fails here rather than being left to other constraints.
        if (null == valueForValidation) {
            return result;
        }
        
        // For example, "0aF1" passes, "abc" fails on odd length, and "" fails because the pattern
        // needs at least one digit.
        if (valueForValidation.length() % 2 == 0
                && valueForValidation.matches("^[0-9A-Fa-f]+$")) {
            result = true;
        }
        
        return result;
    }
    
}
