package com.selretec.utils.logging;

import org.apache.commons.logging.Log;

/**
 * Interface defining a method for returning a log file for writing.
 */
public interface ILoggingProvider {
    /**
     * Gets the Log instance keyed off the guid value.
     * @param guid the id that is the key to the Log instance.
     * @return a Log instance that can be used to log information to a file.
     */
    Log getLogger(String guid);
}
