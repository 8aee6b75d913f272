package com.torvarel.model;

/**
 * A month of the card expiry picker. Local only.
 */
public class Month {

    private int id;
    private String name;

    public Month(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
