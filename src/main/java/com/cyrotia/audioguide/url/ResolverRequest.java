/*
 * Request body carrying a single slug string, which UrlResolver sends to the resolver service.
 */
package com.cyrotia.audioguide.url;

class ResolverRequest {
    private String slug;

    public ResolverRequest() {
    }


    public String getSlug() {
        return slug;
    }


    public void setSlug(String text) {
        slug = text;
    }

}
