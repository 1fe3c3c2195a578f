/*
 * Builds log4j appenders from LoggingProperties: a console appender, and a size-rolling file
 * appender writing to a directory plus file name. Both use an EnhancedPatternLayout built from the
 * configured format, and each layout is activated before any appender uses it.
 */
package com.selretec.utils.logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.RollingFileAppender;

class AppenderConfigurator {

    public static ConsoleAppender createConsoleAppender(LoggingProperties logProperties) {

        // Creating the pattern
        String format = logProperties.getLoggingFormat();
        EnhancedPatternLayout layout = new EnhancedPatternLayout(format);

        // Activate the layout options.
        layout.activateOptions();

        // Create appender.
        return new ConsoleAppender(layout);
    }

    public static RollingFileAppender createRollingAppender(LoggingProperties logProperties,
                                                            String dir, String shortFileName) {

        // Creating the pattern
        String format = logProperties.getLoggingFormat();
        EnhancedPatternLayout layout = new EnhancedPatternLayout(format);

        // Activate the layout options.
        layout.activateOptions();

        // Build the full path.
        String fullPath = dir;
        // A separator is added only when missing, so "logs" and "logs/" with "job.log" both give
        // "logs/job.log" on a system that uses "/".
        if (!fullPath.endsWith(File.separator)) {
            fullPath = fullPath + File.separator;
        }
        fullPath = fullPath + shortFileName;

        // Create appender.
        RollingFileAppender appender;

        try {
            appender = new RollingFileAppender(layout, fullPath);
        }
        catch (IOException e) {
            // Failure to open the file surfaces as an unchecked exception carrying the I/O error
            // message.
            throw new RuntimeException("Error setting up logging: " + e.getMessage());
        }

        // Config the appender.
        appender.setThreshold(logProperties.getThreshold());
        // Unbuffered output with a flush after each event means entries reach the file as soon as
        // they are logged.
        appender.setBufferedIO(false);
        appender.setImmediateFlush(true);
        // The file rolls over once it passes the configured size, and at most the configured
        // number of backups is kept.
        appender.setMaximumFileSize(logProperties.getMaxFileSize());
        appender.setMaxBackupIndex(logProperties.getMaxBackupIndex());
        return appender;
    }
}
