/*
 * One Function class whose apply is chosen by the kind fixed at construction, with shared
 * constants for kinds 0 to 3. Any kind other than 0, 1 or 2 returns a reflected Field's name.
 * andThen and compose use the interface defaults for every kind.
 */
package app.mapping;

import format.Patterns;

import org.mapdb.Fun;


import java.lang.reflect.Field;
import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * Function whose behaviour is selected by {@code kind}.
 */
public final class FieldMapper implements Function {

    /**
     * Kind 0 returns the b element of a Fun.Tuple2, so a tuple (key, value) maps to value.
     */
    public static final FieldMapper feedMapper = new FieldMapper(0);

    /**
     * Replaces every match of {@link Patterns#delimiter} with a comma.
     */
    public static final FieldMapper commaCleaner = new FieldMapper(1);

    /**
     * Adds a space to the end of string values.
     */
    public static final FieldMapper spaceAppender = new FieldMapper(2);

    /**
     * Kind 3 has no case of its own and reaches the default branch, as does any kind outside 0 to
     * 2.
     */
    public static final FieldMapper fieldNameGetter = new FieldMapper(3);

    public final int kind;

    public FieldMapper(int kind) { this.kind = kind; }

    @Override
    public final Object apply(Object o) {
        // Each branch casts the input to the type it expects, so a value of another type throws
        // ClassCastException.
        switch (kind) {
            case 0: return ((Fun.Tuple2) o).b;
            case 1: Matcher matcher = Patterns.delimiter.matcher((String) o);
                                    return matcher.replaceAll(",");
            case 2: String s = (String) o;
                                    return s + " " ;
            default: return ((Field) o).getName();
        }
    }

    @Override
    public Function andThen(Function after) {
        switch (kind) {
            case 0: return Function.super.andThen(after);
            case 1: return Function.super.andThen(after);
            case 2: return Function.super.andThen(after);
            default: return Function.super.andThen(after);
        }
    }

    @Override
    public Function compose(Function before) {
        switch (kind) {
            case 0: return Function.super.compose(before);
            case 1: return Function.super.compose(before);
            case 2: return Function.super.compose(before);
            default: return Function.super.compose(before);
        }
    }
}
