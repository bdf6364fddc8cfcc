/*
 * Product picture holding an id and a URL; both are Strings, so default Java serialization carries
 * the whole object.
 */
package com.prinovel.model;

import java.io.Serializable;

/**
 * One picture of a product. A list of these goes to the full-screen viewer as a Serializable
 * extra.
 */
public class ImageDTO implements Serializable {
    private String id;
    private String url;

    public ImageDTO(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
