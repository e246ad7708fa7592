/*
 * Declares no fields, so Gson maps any JSON object onto an empty instance.
 */
package de.dravaria.moduls.api.facebookApi.model;

public class EventsResponse {
}
