/*
 * Holds a single public, mutable label string and returns it through a getter.
 */
package app.transport;

public class LabeledItem {

    public String label;

    public String getLabel() {
        return label;
    }
}
