package app.validation;

import javax.validation.ConstraintValidator;

/**
 * A validator for the @{@link app.validation.ValidAnnotation} annotation.
 */
public class ValidAnnotationValidator
    implements ConstraintValidator<ValidAnnotation, Object> {


}
