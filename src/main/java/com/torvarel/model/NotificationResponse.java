/*
 * Wraps the "Notifications" array that Gson parses; the list stays null when the response has no
 * such key.
 */
package com.torvarel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the patient notifications request.
 */
public class NotificationResponse {

    @SerializedName("Notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
