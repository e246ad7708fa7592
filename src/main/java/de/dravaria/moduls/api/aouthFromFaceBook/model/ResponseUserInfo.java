package de.dravaria.moduls.api.aouthFromFaceBook.model;

/**
 * The server's answer to a Facebook registration: the new user's id.
 */
public class ResponseUserInfo {
    private String id;
}
