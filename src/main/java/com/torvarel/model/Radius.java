package com.torvarel.model;

/**
 * A search radius of the pharmacy search picker. Local only.
 */
public class Radius {

    private int id;
    private String radius;

    public Radius(int id, String radius) {
        this.id = id;
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public String getRadius() {
        return radius;
    }
}
