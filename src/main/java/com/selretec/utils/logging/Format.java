package com.selretec.utils.logging;

/**
 * Enum containing the date format used for logging.
 */
public enum Format {
    DateFormat;

    /**
     * Read as Format.DateFormat.TwentyFourFormat; day and hour are written with no separator
     * between them.
     */
    public String TwentyFourFormat = "yyyy-MM-ddHH:mm:ss";

}
