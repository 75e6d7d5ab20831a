/*
 * Common read access to a map entry's id, name, board text and image set.
 */
package app.guide;

public interface MapItem {
    int getId();

    String getName();

    ImageSet getImageSet();

    String getBoard();
}
