package com.tx.passenger.data;

/**
 * A text page served by the server, such as the about text.
 */
public class Content {

    private String content;

    public String getContent() {
        return content;
    }
}
