package com.torvarel.utils;

import com.torvarel.model.Age;

import java.util.Calendar;
import java.util.Date;

/**
 * Works out the years and months between a birth date and today.
 */
public class AgeCalculator {

    public static Age calculateAge(Date birthDate) {
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTime(birthDate);
        Calendar now = Calendar.getInstance();

        int years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        int months = now.get(Calendar.MONTH) - birthDay.get(Calendar.MONTH);
        int days = now.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);

        // Borrow a month when the day of month has not been reached yet
        if (days < 0) {
            months--;
        }
        // Borrow a year when the month has not been reached yet
        if (months < 0) {
            years--;
            months += 12;
        }
        return new Age(years, months);
    }
}
