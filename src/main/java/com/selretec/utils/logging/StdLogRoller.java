/*
 * Reads lines from standard input and writes each one to a size-limited rotating java.util.logging
 * file, so that rollover can be checked by hand. main takes the size limit and backup count from a
 * LoggingProperties file and turns them into FileHandler's int limit and total file count.
 * runForever then publishes one INFO record per input line until input ends, and then closes the
 * scanner and the handler.
 */
package com.selretec.utils.logging;

import java.io.Closeable;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/*
 This can be used test log the rollover functionality - it reads from stdin, and writes to given outfile name.
 */
public class StdLogRoller
{
    /**
     * Leaves out the timestamp and level, so each log line is exactly the input line plus a
     * newline.
     */
    public class MySimpleFormatter extends SimpleFormatter
    {
        @Override
        public String format(LogRecord entry)
        {
            return entry.getMessage() + "\n";
        }
    }

    public class VddkLogger implements Closeable
    {
        private FileHandler logger;

        public VddkLogger(String file, int limit, int count) throws IOException
        {
            // The final true appends to an existing file instead of truncating it; FileHandler
            // rotates once the current file passes limit bytes and keeps count files.
            logger = new FileHandler(file, limit, count, true);
            logger.setFormatter(new MySimpleFormatter());
        }

        public void logInfo(String msg)
        {
            LogRecord entry = new LogRecord(Level.INFO, msg);
            logger.publish(entry);
        }

        @Override
        public void close()
        throws IOException
        {
            logger.close();
        }
    }


    public void runForever(String logFileName, int sizeInBytes, int fileCount)
    throws Exception
    {
        VddkLogger logger = new VddkLogger(logFileName, sizeInBytes, fileCount);
        Scanner s = new Scanner(System.in);

        String msg;

        try {
            while (true) {
                 // nextLine throws NoSuchElementException once stdin is exhausted, which is the
                 // loop's only normal exit.
                 msg = s.nextLine();
                 logger.logInfo(msg);
            }
        }
        catch (NoSuchElementException ex) {
            // End of input reached.
            s.close();
            logger.close();
            return;
        }
        catch (Throwable e) {
            // Any other failure closes the scanner and is rethrown to main.
            s.close();
            throw e;
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2) {
            System.out.println("usage: <logFileName> <propertyFileName>");
            System.exit(-1);
        }

        String fileName = args[0];
        String propertyFileName = args[1];

        // The property file is read from disk, not as a resource, and a missing or unreadable file
        // ends the run with a RuntimeException.
        LoggingProperties props = new LoggingProperties(propertyFileName);
        // FileHandler takes an int, so sizes of 2GB and above are held to Integer.MAX_VALUE.
        int sizeInBytes = (int) Math.min(props.getMaxFileSize(), Integer.MAX_VALUE);
        // FileHandler's total file count: the current file plus MaxBackupIndex backups.
        int fileCount = props.getMaxBackupIndex() + 1;

        StdLogRoller app = new StdLogRoller();
        app.runForever(fileName, sizeInBytes, fileCount);
    }
}
