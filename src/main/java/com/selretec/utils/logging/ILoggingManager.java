package com.selretec.utils.logging;

import org.apache.commons.logging.Log;

/**
 * Interface defining methods for managing log files.
 */
public interface ILoggingManager extends ILoggingProvider {
    /**
     * Create a log for persisting to the provided file.
     *
     * @param shortFileName the base name of the file for persisting the log.
     * @param guid the id that identifies the log.
     * @return the persisted log.
     */
    Log createLog(String shortFileName, String guid);

    /**
     * Close any open WRITE resources to the specified log file.
     *
     * @param guid the id the log was created with.
     */
    void closeLog(String guid);

    /**
     * To be used to clear unused resources created by the manager.
     */
    void shutdown();
}
