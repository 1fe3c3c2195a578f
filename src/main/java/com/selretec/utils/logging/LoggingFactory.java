package com.selretec.utils.logging;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * Class used to build Log objects that are associated with an independent logging file.
 */
public class LoggingFactory {
    /**
     * Creates a log object that writes to the console.
     *
     * @param propertyName name of the property that points at an optional override file.
     *
     * @return the log object.
     */
    public static Log createConsoleLog(String propertyName) {

        // Resolve the path to a file name, if provided.
        String propertyFileName = null;

        if (propertyName != null) {
            // The property holds a file path; if it is not set, the file name stays null.
            propertyFileName = System.getProperty(propertyName, null);
        }

        // Load the logging properties.
        LoggingProperties properties = new LoggingProperties(propertyFileName);

        // Creating the logger
        final Logger logger = Logger.getLogger(UUID.randomUUID().toString());
        // The random name gives each call its own logger; with additivity off, events do not reach
        // parent appenders.
        logger.setAdditivity(false);

        // Creating the appender
        ConsoleAppender appender = AppenderConfigurator.createConsoleAppender(properties);
        logger.addAppender(appender);

        // Create a interface that wraps the logger so we can do other behaviors.
        return new LoggerImpl(logger, properties.getExceptionFilterPattern(), properties.isRootCauseStyle());
    }

    /**
     * Creates a log object that is associated with an independent logging file.
     *
     * @param dir       directory where the logging file
     * @param shortName short name of the logging file
     *
     * @return the log object.
     */
    public static Log create(String dir, String shortName) {
        // No override property, so no properties file is looked up.
        return create(dir, shortName, null);
    }

    /**
     * Creates a log object that is associated with an independent logging file.
     *
     * @param dir          directory where the logging file
     * @param shortName    short name of the logging file
     * @param propertyName name of the property that points at an optional override file.
     *
     * @return the log object.
     */
    public static Log create(String dir, String shortName, String propertyName) {
        // Resolve the absolute path for the supplied directory.
        File logDir = new File(dir);
        String baseDir = dir;

        // A directory that cannot be created shows up later, when the appender fails to open the
        // file.
        if (!logDir.exists())
            logDir.mkdirs();

        try {
            // The canonical path is absolute and has no "." or ".." parts.
            baseDir = logDir.getCanonicalPath();
        }
        catch (IOException e) {
            throw new RuntimeException("Logging manager: error resolving logging path: " + dir);
        }

        // Resolve the path to a file name, if provided.
        String propertyFileName = null;

        if (propertyName != null) {
            propertyFileName = System.getProperty(propertyName, null);
        }

        // Load the logging properties.
        LoggingProperties properties = new LoggingProperties(propertyFileName);

        // Creating the logger
        final Logger logger = Logger.getLogger(UUID.randomUUID().toString());
        logger.setAdditivity(false);

        // Creating the appender
        RollingFileAppender appender = AppenderConfigurator.createRollingAppender(properties, baseDir, shortName);
        logger.addAppender(appender);

        // Create a interface that wraps the logger so we can do other behaviors.
        return new LoggerImpl(logger, properties.getExceptionFilterPattern(), properties.isRootCauseStyle());
    }

    /**
     * Provides a means to close the log file and remove its associated appender(s).
     *
     * @param log Log to be closed.
     */
    public static void close(Log log) {
        // Null and logs not made by this factory are ignored.
        if (log != null && log instanceof LoggerImpl) {
            ((LoggerImpl) log).close();
        }
    }
}
