package com.torvarel.model;

/**
 * A card type of the card type picker. Local only.
 */
public class CardType {

    private int id;
    private String name;

    public CardType(int id, String name) {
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
