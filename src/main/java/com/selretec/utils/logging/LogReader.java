/*
 * Parses a text log whose entries start with "date time rest" into LogMessage objects. read turns
 * each stamped line into a new message, and each later non-empty unstamped line into its own
 * message that reuses the last timestamp. read2 instead appends tab-started lines to the message
 * before them. Both can resume from a byte offset taken from an earlier message's hash, and both
 * keep only the newest messages in a bounded queue. They return these oldest first.
 */
package com.selretec.utils.logging;

import com.doubletake.common.contract.LogMessage;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.datacontract.schemas._2004._07.system.DateTimeOffset;

/**
 * This class can be used to read in an existing log file.
 *
 */
public class LogReader {

    /**
     * The cap for read: the queue is trimmed at MAX_SIZE - 1 after each add, so at most 4998
     * messages come back.
     */
    private static final int MAX_SIZE = 5000; 
    
    /**
     * Helper method for parsing date/time strings into an XMLGregorianCalendar.
     *
     * @param dateString A date string in the form "YYYY-MM-DD"
     * @param timeString A time string in the form "HH:MM:SS"
     *
     * @return An object representing the date + time
     */
    private static XMLGregorianCalendar parseDateTime(String dateString, String timeString) {
        XMLGregorianCalendar result = null;

        try {
            // The limit of 3 leaves extra separators in the last part. A seconds field such as
            // "02,123" then fails parseInt, and the method returns null.
            String[] dateParts = dateString.split("-", 3);
            String[] timeParts = timeString.split(":", 3);

            if (dateParts.length == 3 && timeParts.length == 3) {
                final int year = Integer.parseInt(dateParts[0]);
                final int month = Integer.parseInt(dateParts[1]);
                final int day = Integer.parseInt(dateParts[2]);
                final int hour = Integer.parseInt(timeParts[0]);
                final int min = Integer.parseInt(timeParts[1]);
                final int sec = Integer.parseInt(timeParts[2]);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                // Calendar months are zero-based, so "03" becomes field value 2. The calendar is
                // lenient, so an out-of-range value such as month 13 rolls into the next year
                // instead of failing.
                gregorianCalendar.set(year, month - 1, day, hour, min, sec);

                final DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
                result = datatypeFactory.newXMLGregorianCalendar(gregorianCalendar);
                // The new GregorianCalendar starts at the current time, and set() does not touch
                // milliseconds, so they are cleared here.
                result.setMillisecond(0);
            }
        }
        catch (NumberFormatException ex) {}
        catch (DatatypeConfigurationException e) {}

        // Null means the strings were not in the date and time form, which lets callers treat the
        // line as unstamped.
        return result;
    }

    /**
     * Reads in a log file and returns a collection of log messages.
     *
     * @param source The source of the log (i.e. "DtMgr", "DtConnect", etc.)
     * @param logFileName The path to the log file to process
     * @return an array of LogMessage objects, with fewer than MAX_SIZE elements
     */
    public static LogMessage[] read(String source, String logFileName, DateTimeOffset lastTimeStamp, int hash) {

        ArrayDeque<LogMessage> logMessageQueue = new ArrayDeque<LogMessage>();
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(logFileName, "r");
            // -1 means start at the beginning. Any other value is a byte offset, normally the hash
            // of an earlier message.
            if (hash != -1) {
                file.seek(hash);
            }
            LogMessage logMessage = null;
            LogMessage oldLogMessage = null;
            String line;

            while ((line = file.readLine()) != null) {
                // The pointer now sits just after the line, so a message's hash is where the next
                // line begins. Seeking to it resumes after that message.
                int lineLocation = (int)file.getFilePointer();

                // A line whose first two fields parse as date and time starts a new entry.
                // Otherwise it is treated as a continuation of the last message, and lines before
                // any stamped line are dropped.
                logMessage = getNextLogEntry(logFileName, source, line, lineLocation);
                if (logMessage == null) {
                    if (oldLogMessage != null) {
                        logMessage = getNextLogLine(oldLogMessage, line, lineLocation);
                    }
                }

                if (logMessage != null) {
                    oldLogMessage = logMessage;
                    logMessageQueue.add(logMessage);

                // The oldest message is removed once the queue reaches 4999, so it holds at most
                // 4998 after each step.
                if (logMessageQueue.size() >= MAX_SIZE - 1) {
                        logMessageQueue.remove();
                }
                }
            }
        }
        catch (Exception ex) {
            // Any failure, such as a missing file or a negative seek offset, surfaces as one
            // unchecked exception naming the file.
            throw new RuntimeException("Error reading job log file: " + logFileName);
        }
        finally {
            if (file != null) {
                try {
                    file.close();
                }
                catch (IOException ex) {
                }
            }
        }
        return logMessageQueue.toArray(new LogMessage[0]);
    }

    private static LogMessage getNextLogEntry(String logFileName, String source, String line, int lineLocation) {
        LogMessage logMessage = null;
        // For "<date> <time> INFO main: Job started", the parts are the date, the time, and "INFO
        // main: Job started".
        final String[] parts = line.split(" ", 3);
        if (parts.length == 3) {
            XMLGregorianCalendar timeStamp = parseDateTime(parts[0], parts[1]);
            if (timeStamp != null) {
                String text = parts[2];

                // Strip off everything up to the first colon.
                final int idxColon = parts[2].indexOf(": ");
                if (idxColon != -1) {
                    // The substring starts right after the colon, so the example yields " Job
                    // started" with its leading space. If there is no ": ", the whole remainder is
                    // kept.
                    text = parts[2].substring(idxColon + 1);
                }

                final DateTimeOffset offset = new DateTimeOffset();
                offset.setDateTime(timeStamp);

                logMessage = new LogMessage();
                logMessage.setTimestamp(timeStamp);
                logMessage.setTimestampOffset(offset);
                logMessage.setText(text);
                logMessage.setSource(source);
                logMessage.setHash(lineLocation);
            }
        }
        return logMessage;
    }

    private static LogMessage getNextLogLine(LogMessage oldLogMessage, String line, int lineLocation) {
        LogMessage logMessage = null;

        // Empty lines give null, so they produce no message and leave the previous message as the
        // one to copy from.
        if (line.length() > 0) {
            logMessage = new LogMessage();
            logMessage.setSource(oldLogMessage.getSource());
            logMessage.setTimestamp(oldLogMessage.getTimestamp());
            logMessage.setTimestampOffset(oldLogMessage.getTimestampOffset());
            logMessage.setText(line);
            logMessage.setHash(lineLocation);
        }

        return logMessage;
    }

    /**
     * This version is similar to that of above, but joins tab-indented lines into the preceding message.
     * @param logFileName The path to the log file to process
     * @param lastTimeStamp
     * @param hash The file position to start reading from, or -1 for the beginning
     * @return an array of LogMessage objects
     */
    public static LogMessage[] read2(String logFileName, DateTimeOffset lastTimeStamp, int hash) {

        ArrayDeque<LogMessage> logMessageQueue = new ArrayDeque<LogMessage>();

        // The cap for read2: the loop holds at most 99, and the final add can bring the result to
        // 100.
        final int MAX_SIZE = 100;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(logFileName, "r");
            if (hash != -1) {
                file.seek(hash);
            }
            LogMessage logMessage = null;
            String line = null;
            while((line = file.readLine()) != null) {
                // Tab-started lines are joined to the pending message with CRLF. They are ignored
                // if no message has started yet.
                if (line.startsWith("\t")) {
                    if (null != logMessage) {
                        String text = logMessage.getText();
                        text += "\r\n" + line;
                        logMessage.setText(text);
                    }
                }
                else {
                    final String[] parts = line.split(" ", 3);
                    // Lines that do not split into three space-separated parts, such as blank
                    // lines, are skipped.
                    if (parts.length != 3) {
                        continue;
                    }
                    // Unlike read, a line whose stamp does not parse still starts a message, with
                    // a null timestamp.
                    XMLGregorianCalendar timeStamp = parseDateTime(parts[0], parts[1]);
                    String text = parts[2];

                    // Strip off everything up to the first colon.
                    final int idxColon = parts[2].indexOf(": ");
                    if (idxColon != -1) {
                        text = parts[2].substring(idxColon + 1);
                    }

                    final DateTimeOffset offset = new DateTimeOffset();
                    offset.setDateTime(timeStamp);

                    // A message is queued only when the next header arrives, so tab lines can
                    // still be appended to it until then.
                    if (logMessage != null) {
                        if (logMessageQueue.size() >= MAX_SIZE - 1) {
                            logMessageQueue.remove();
                        }
                        logMessageQueue.add(logMessage);
                    }
                    logMessage = new LogMessage();
                    logMessage.setTimestamp(timeStamp);
                    logMessage.setTimestampOffset(offset);
                    logMessage.setText(text);
                    logMessage.setSource("dtav");
                    // The hash is the offset just after the header line, before any tab lines that
                    // follow it.
                    logMessage.setHash((int) file.getFilePointer());
                }
            }
            // The last pending message is added without the size check, which can bring the result
            // to 100 messages.
            if (null != logMessage) {
                logMessageQueue.add(logMessage);
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Error reading job log file: " + logFileName);
        }
        finally {
            if (file != null) {
                try {
                    file.close();
                }
                catch (IOException ex) {
                }
            }
        }

        return logMessageQueue.toArray(new LogMessage[0]);
    }
}
