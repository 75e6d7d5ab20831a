package com.cyrotia.mtg.model.mobile;

/**
 * An image with name and id
 */
public interface ILabelledImage
{
    String getId();

    /**
     * The image is held as a String, and its format is left to implementors.
     */
    String getImg();

    String getName();

    void setId(String id);

    void setImg(String img);

    void setName(String name);
}
