/*
 * Tests LogReader.read and read2 on one temporary file, which is written afresh before each test.
 * read gives the text after each entry's level and turns each continuation line into its own
 * message that shares the entry's timestamp. read2 joins tab-indented lines to their entry. Both
 * readers resume after the message whose hash is passed, and a missing file makes read throw a
 * RuntimeException.
 */
package com.selretec.utils.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.doubletake.common.contract.LogMessage;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String log;

    @Before
    public void writeLog() throws IOException {
        // The file opens with a line that has no timestamp, which read skips and read2 keeps. An
        // INFO entry with one continuation line follows, then a blank line that neither reader
        // returns, then an ERROR entry with a tab-indented stack line.
        log = LoggingFactoryTest.write(tmp.newFile("job.log"), "preamble line before: any entry\n2026-01-02 03:04:05 INFO : started\n"
                + "continuation\n\n2026-01-02 03:04:06 ERROR: failed\n\tat com.app.Copy.run(Copy.java:1)\n").getPath();
    }

    private static String[] texts(LogMessage[] messages) {
        String[] texts = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            texts[i] = messages[i].getText();
        }
        return texts;
    }

    @Test
    public void readGivesEntriesAndContinuationLinesAndResumesFromAHash() {
        LogMessage[] messages = LogReader.read("job", log, null, -1);
        assertArrayEquals(new String[] { " started", "continuation", " failed", "\tat com.app.Copy.run(Copy.java:1)" }, texts(messages));
        // Only the first 19 characters are compared, which leaves out the zone part that
        // toXMLFormat may add.
        assertEquals("2026-01-02T03:04:05", messages[0].getTimestamp().toXMLFormat().substring(0, 19));
        // The continuation line gets the very calendar object of its entry, not a copy.
        assertSame(messages[0].getTimestamp(), messages[1].getTimestamp());
        assertEquals("job", messages[1].getSource());

        // Passing the continuation line's hash skips everything up to and including it, so the
        // result starts at the ERROR entry. Its stack line carries the ERROR timestamp.
        LogMessage[] rest = LogReader.read("job", log, null, messages[1].getHash());
        assertArrayEquals(new String[] { " failed", "\tat com.app.Copy.run(Copy.java:1)" }, texts(rest));
        assertEquals("2026-01-02T03:04:06", rest[1].getTimestamp().toXMLFormat().substring(0, 19));
    }

    @Test
    public void read2JoinsTabbedLinesAndResumesFromAHash() {
        LogMessage[] messages = LogReader.read2(log, null, -1);
        // The line that has no timestamp becomes a message made of the text after its first colon.
        // The tab line is joined to the ERROR entry with \r\n.
        assertArrayEquals(new String[] { " any entry", " started", " failed\r\n\tat com.app.Copy.run(Copy.java:1)" }, texts(messages));
        assertNull(messages[0].getTimestamp());
        // read2 takes no source argument, and every message gets the fixed source checked here.
        assertEquals("dtav", messages[1].getSource());

        assertArrayEquals(new String[] { " failed\r\n\tat com.app.Copy.run(Copy.java:1)" },
                texts(LogReader.read2(log, null, messages[1].getHash())));
    }

    @Test
    public void missingFileIsReported() {
        String missing = new File(tmp.getRoot(), "missing.log").getPath();
        // The message names both the source and the path, so a missing file shows which job log
        // could not be read.
        try {
            LogReader.read("job", missing, null, -1);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Error reading job log file: " + missing, e.getMessage());
        }
    }
}
