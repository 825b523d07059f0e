package me.welretor.api.impl.deeplink;

/**
 * Thrown when a deeplink is in an unsupported format.
 */
public class InvalidDeepLinkException extends Exception{
    private static final long serialVersionUID = 465980977202944040L;
}
