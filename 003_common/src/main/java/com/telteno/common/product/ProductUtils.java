package com.telteno.common.product;

import org.apache.commons.lang3.StringUtils;

public class ProductUtils {
    private static final char DELIMITER_CHAR = '-';

    /**
    * Checks if a code matches the expected format: <br>
    * Code consists of fieldsCount fields, each of them with lettersCount letters. <br>
    * <br>
    * ******-******-******-******
    *
    * @param code
    * @param fieldsCount
    * @param lettersCount
    * @return returns true if code matches the expected format
    */
    public static boolean isCorrectKeycode(String code, int fieldsCount, int lettersCount) {
        if (StringUtils.isBlank(code)) {
            return false;
        }
        // Length is fields times letters plus one delimiter between fields; for 4 fields of 6
        // letters that is 24 + 3 = 27.
        if (code.length() != (fieldsCount * lettersCount) + fieldsCount - 1) {
            return false;
        }
        // Only delimiter positions are checked; the other characters are never inspected, so any
        // non-dash character is accepted there.
        for (int i = 0; i < fieldsCount - 1; ++i) {
            // Delimiter i sits right after its field; with 6 letters per field the dashes are at
            // 6, 13 and 20.
            if (code.charAt(i * (lettersCount + 1) + lettersCount) != DELIMITER_CHAR) {
                return false;
            }
        }
        return true;
    }
}
