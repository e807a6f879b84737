package com.solratra.auction.websocket.event;

/**
 * Posted on EventBus when text could not be sent over the websocket or its answer not read.
 */
public class WebSocketSendDataErrorEvent {
    public final String request;
    public final String response;
    public final String msg;

    public WebSocketSendDataErrorEvent(String request, String response, String msg) {
        this.request = request;
        this.response = response;
        this.msg = msg;
    }
}
