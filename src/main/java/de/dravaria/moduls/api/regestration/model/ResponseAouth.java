package de.dravaria.moduls.api.regestration.model;

/**
 * Reply of a registration request. Only its type is used, by GetMapCallback, which nothing calls.
 */
public class ResponseAouth {
}
