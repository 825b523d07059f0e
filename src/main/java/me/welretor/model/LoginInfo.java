package me.welretor.model;

/**
 * Login details the server gives for a user name; the password is used to authenticate that user.
 */
public class LoginInfo extends Credentials {
}
