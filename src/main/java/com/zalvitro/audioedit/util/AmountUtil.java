/*
 * Formats an amount string for display by dropping trailing zeros; text that does not parse as a
 * number, including null, is returned unchanged.
 */
package com.zalvitro.audioedit.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * Prices as shown: no trailing zeros ("30.00" -> "30", "9.90" -> "9.9").
 */
public class AmountUtil {

    public static String formatAmount(Context context, String amount) {
        try {
            // toPlainString turns "100.00" into "100" rather than the "1E+2" that
            // stripTrailingZeros alone would print.
            return new BigDecimal(amount.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return amount;
        }
    }
}
