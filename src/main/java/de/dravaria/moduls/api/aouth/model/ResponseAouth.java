package de.dravaria.moduls.api.aouth.model;

/**
 * Reply of a sign-in request. Only its type is used, by GetMapCallback, which nothing calls.
 */
public class ResponseAouth {
}
