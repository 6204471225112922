/*
 * Formats money amounts and backend dates for display through one shared enum instance.
 */
package com.melvevia.lasipay.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public enum Utility {
    INSTANCE;

    public String formatedAmountWithRupees(String amount) {
        // Prefixes the currency sign and a space; for example, "12.50" gives the sign followed by
        // " 12.5".
        return "\u20B9 " + formatedAmountWithOutRupees(amount);
    }

    public String formatedAmountWithOutRupees(String amount) {
        try {
            // Keeps at most two decimals and drops trailing zeros: "100.0" gives "100" and "7.25"
            // stays "7.25". English symbols keep the decimal point a dot in any locale.
            return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "null", is returned unchanged.
            return amount;
        }
    }

    // backend dates ("dd MMM yyyy HH:mm:ss") as "dd MMM yyyy"; an absent date ("null") shows as nothing
    public String formatedDate(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return "";
        }
    }
}
