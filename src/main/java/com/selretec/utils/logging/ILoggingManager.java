package com.selretec.utils.logging;

import org.apache.commons.logging.Log;

/**
 * Interface defining methods for managing log files.
 */
public interface ILoggingManager extends ILoggingProvider {
    /**
     * Create a log for persisting to the provided file.
     *
     * @param name the name to identify the logger.
     * @param fileName the filepath for persisting the log.
     * @return the persisted log.
     */
    Log createLog(String name, String fileName);

    /**
     * Close any open WRITE resources to the specified log file.
     *
     * @param fileName the log file to close.
     */
    void closeLog(String fileName);

    /**
     * To be used to clear unused resources created by the manager.
     */
    void shutdown();
}
