/*
 * Plain bean for one notification row. Every field starts null and is filled only by its setter,
 * and the date stays text, so whoever reads isCreated must parse it.
 */
package com.prinovel.model;

/**
 * One row of the notification list. For notify_type "image" the title holds the image URL, and
 * isCreated is a "yyyy-MM-dd" date.
 */
public class NotificationDTO {
    private String title;
    private String notify_type;
    private String isCreated;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getIsCreated() {
        return isCreated;
    }

    public void setIsCreated(String isCreated) {
        this.isCreated = isCreated;
    }
}
