/*
 * Carries one WebSocketManager.SocketEvent value, set at construction and returned unchanged by
 * getModel, so it travels as a single object.
 */
package me.welretor.events;

import me.welretor.api.realtime.WebSocketManager;

public class ModelHolder {

    private WebSocketManager.SocketEvent model;

    public ModelHolder(WebSocketManager.SocketEvent model) {
        this.model = model;
    }

    public WebSocketManager.SocketEvent getModel() {
        return model;
    }
}
