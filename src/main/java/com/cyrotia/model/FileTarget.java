/*
 * Keys naming each rendition in the ImageFile and MapArea files maps.
 */
package com.cyrotia.model;

public enum FileTarget {
	original, tablet, full, mobile, thumb;
}
