// Stand-in for QuickBlox's QBResponseException: the message and the HTTP status code.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {
    private final int httpStatusCode;

    public QBResponseException(String message, int code) {
        super(message);
        httpStatusCode = code;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
