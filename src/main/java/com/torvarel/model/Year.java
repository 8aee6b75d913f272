package com.torvarel.model;

/**
 * A year of the card expiry picker. Local only.
 */
public class Year {

    private int id;
    private String year;

    public Year(int id, String year) {
        this.id = id;
        this.year = year;
    }

    public int getId() {
        return id;
    }

    public String getYear() {
        return year;
    }
}
