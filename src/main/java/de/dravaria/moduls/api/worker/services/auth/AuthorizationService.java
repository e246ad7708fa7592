/*
 * Empty marker interface for authorization services; it declares no methods.
 */
package de.dravaria.moduls.api.worker.services.auth;

public interface AuthorizationService {
}
