package com.quamelio.randomvideocall.livetalk.messageservice.model;

/**
 * One row of a chat table: type "1" sent, "2" received; time in epoch milliseconds.
 */
public class ChatMessage {
    public String type;
    public String message;
    public String time;
    public int delivery;
    public int isRead;

    public ChatMessage() {
    }

    public ChatMessage(String type, String message, String time, int isRead) {
        this.type = type;
        this.message = message;
        this.time = time;
        this.isRead = isRead;
    }
}
