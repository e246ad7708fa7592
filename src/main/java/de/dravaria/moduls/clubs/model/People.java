package de.dravaria.moduls.clubs.model;

/**
 * A person shown in an event's avatar strips.
 */
public class People {
    private String name;
    private String id;

    public People(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
