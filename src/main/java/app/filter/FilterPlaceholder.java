/*
 * Declares an empty class with no fields or methods.
 */
package app.filter;

public class FilterPlaceholder {
}
