package de.dravaria.moduls.api.getPlasesAndEnvets;

import de.dravaria.moduls.events.EventResponse;

/**
 * The summary of an event (name, people going, live) that the profile and chat screens show.
 */
public class EventInfo extends EventResponse {
}
