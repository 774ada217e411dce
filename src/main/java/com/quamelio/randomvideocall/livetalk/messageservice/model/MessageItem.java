package com.quamelio.randomvideocall.livetalk.messageservice.model;

/**
 * A friend in the conversation list, with the last message and its time.
 */
public class MessageItem {
    public String uuid;
    public String name;
    public String gender;
    public String country;
    public String time;
    public String message;
    public int unreadCount;

    public MessageItem(String uuid, String name, String gender, String country, String time, String message) {
        this.uuid = uuid;
        this.name = name;
        this.gender = gender;
        this.country = country;
        this.time = time;
        this.message = message;
    }
}
