package com.cyrotia.mtg.model.misc;

/**
 * Chooses what the detail view of an item shows, except node, which navigates a node structure.
 */
public enum PoiViewType {
    picture,                    // is the picture in detail view
    standard,                   // is the description and picture in detail view
    audio,                      // is audio element alone in detail view
    business,                   // is menu and hours in detail view
    web,                        // is webview in detail view
    node                        // to navigating through an node structure
}
