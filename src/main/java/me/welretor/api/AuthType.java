/*
 * Selects which token, if any, a request is signed or authorized with.
 */
package me.welretor.api;

public enum AuthType {
    USER_PASSWORD_TOKEN, GLOBAL_USER_PASSWORD_TOKEN, IDENTITY
}
