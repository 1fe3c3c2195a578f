/*
 * Writes an exception to the wrapped commons-logging Log at error level. The entry holds either
 * the full stack trace, or just the message plus the root cause's message.
 */
package com.selretec.utils.logging;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;

public class ExceptionLogHelper {

    private Log _logger;

    public ExceptionLogHelper(Log logger) {

        _logger = logger;
    }

    public void logException(String prefix, Throwable ex, boolean logCallStack) {

        String message = prefix + ": " + ex.getMessage();

        if (logCallStack) {
            _logger.error("\n\n*** ERROR:   " + message, ex);
        }
        else {
            // Gives the short class name and message of the deepest cause, such as "IOException:
            // disk full".
            String details = ExceptionUtils.getRootCauseMessage(ex);
            _logger.error("\n\n*** ERROR:   " + message + "\n*** Details: " + details + "\n\n");
        }
    }
}
