package com.torvarel.view.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Condensed typefaces for list rows. The system's sans-serif-condensed family serves as
 * Roboto Condensed, so no font file is bundled. The typefaces are created once and cached.
 */
public class FontTypefaceUtils {

    private static Typeface robotoCondensedBold;
    private static Typeface robotoCondensedRegular;

    public static Typeface getRobotoCondensedBold(Context context) {
        if (robotoCondensedBold == null) {
            robotoCondensedBold = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return robotoCondensedBold;
    }

    public static Typeface getRobotoCondensedRegular(Context context) {
        if (robotoCondensedRegular == null) {
            robotoCondensedRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }
        return robotoCondensedRegular;
    }
}
