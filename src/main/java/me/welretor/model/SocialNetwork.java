/*
 * Lists social networks, each with a fixed integer code returned by getValue.
 */
package me.welretor.model;

public enum SocialNetwork {
    FACEBOOK(1),
    TWITTER(2),
    NING(4),
    LINKEDIN(6),
    SALESFORCE(7);

    private final int val;

    SocialNetwork(int val){
        this.val = val;
    }

    public int getValue(){
        return this.val;
    }
}
