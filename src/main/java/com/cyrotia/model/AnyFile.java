package com.cyrotia.model;

/**
 * A file listed on a structure node; the app only carries the list.
 */
public class AnyFile {
}
