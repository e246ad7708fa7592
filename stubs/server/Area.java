/*
 * Stand-in for the app's REST server: one area of endpoints (auth, users, messages, ...). An area
 * keeps the Store it is given and registers its routes; AppServer lists the areas.
 */
package server;

interface Area {

    void register(Router router);
}
