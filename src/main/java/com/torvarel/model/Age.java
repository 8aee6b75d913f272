package com.torvarel.model;

/**
 * Age worked out by AgeCalculator. toString gives the text the doctor's patient profile shows.
 */
public class Age {

    private int years;
    private int months;

    public Age(int years, int months) {
        this.years = years;
        this.months = months;
    }

    /**
     * Whole years, e.g. "34 years"; under one year the months, e.g. "5 months".
     */
    @Override
    public String toString() {
        if (years > 0) {
            return years + (years == 1 ? " year" : " years");
        }
        return months + (months == 1 ? " month" : " months");
    }
}
