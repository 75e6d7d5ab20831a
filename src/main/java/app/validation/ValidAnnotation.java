/*
 * Declares a runtime constraint for types and other annotations, checked by
 * ValidAnnotationValidator, which accepts every value.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidAnnotationValidator.class)
public @interface ValidAnnotation {

    // Message reported if the constraint fails.
    String message() default "invalid annotation";

    // groups and payload are the standard constraint attributes and are empty by default.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
