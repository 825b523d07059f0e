package me.welretor.api.realtime;

/**
 * Plain holder passed to WebSocketManager.subscribe.
 */
public class SubscribeElement {

    //if data is present type must also be present
    public WebSocketManager.SubscriptionType type;
    public Object data;

}
