package app.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * A validator for the @{@link app.validation.ValidAnnotation} annotation.
 */
public class ValidAnnotationValidator
    implements ConstraintValidator<ValidAnnotation, Object> {

    /**
     * The annotation adds no rule of its own; the type's member constraints are checked apart.
     */
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return true;
    }
}
