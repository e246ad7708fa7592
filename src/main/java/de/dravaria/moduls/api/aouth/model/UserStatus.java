package de.dravaria.moduls.api.aouth.model;

/**
 * The online state the server keeps for the user.
 */
public class UserStatus {
    private boolean online;
}
