/*
 * Event object carrying a millisecond timestamp, posted after a profile property is saved.
 */
package de.dravaria.moduls.profil.model;

public class ModelUpdateProperty {
    long update;

    public ModelUpdateProperty(long update) {
        this.update = update;
    }
}
