/*
 * Tests how LoggingProperties reads its keys from a properties file. Keys are found inside longer
 * dotted names, sizes take KB, MB or GB suffixes in either case, thresholds are log4j level names
 * and boolean values ignore case. Bad values and a missing file each raise a RuntimeException with
 * a message that names the problem. The last test reads a properties file from the classpath
 * through PropertyReader.
 */
package com.selretec.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LoggingProperties read(String text) throws IOException {
        // Every call writes a new temporary file, so each text is read on its own.
        return new LoggingProperties(LoggingFactoryTest.write(tmp.newFile(), text).getPath());
    }

    private void assertRefused(String text, String message) throws IOException {
        try {
            read(text);
            fail();
        } catch (RuntimeException e) {
            // Only a part of the message is matched, so the text around the offending value can
            // change without breaking the test.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void readsTheKeysWithinLongerNames() throws IOException {
        // Prefixes such as log4j.appender.F. are ignored, so these lines set the same values as
        // the bare keys would. The lowercase "warning" becomes Level.WARN, and "TRUE" counts as
        // true.
        LoggingProperties props = read("log4j.appender.F.MaxFileSize=2MB\nlog4j.appender.F.MaxBackupIndex=7\n"
                + "log4j.appender.F.layout.ConversionPattern=%p %m%n\nlog4j.appender.F.Threshold=warning\n"
                + "ExceptionFilter.Pattern=com;!Test\nExceptionFilter.RootCauseStyle=TRUE\n");
        // 2MB gives 2 * 1024 * 1024 = 2,097,152 bytes.
        assertEquals(2 * 1024 * 1024, props.getMaxFileSize());
        assertEquals(7, props.getMaxBackupIndex());
        assertEquals("%p %m%n", props.getLoggingFormat());
        assertEquals(Level.WARN, props.getThreshold());
        assertEquals("com;!Test", props.getExceptionFilterPattern());
        assertTrue(props.isRootCauseStyle());
    }

    @Test
    public void sizesTakeKbMbAndGbInEitherCase() throws IOException {
        assertEquals(10 * 1024, read("MaxFileSize=10kb").getMaxFileSize());
        assertEquals(3 * 1024 * 1024, read("MaxFileSize=3mb").getMaxFileSize());
        // 4GB is 4,294,967,296 bytes, above Integer.MAX_VALUE, so getMaxFileSize must return a
        // value wider than int.
        assertEquals(4L * 1024 * 1024 * 1024, read("MaxFileSize=4gb").getMaxFileSize());
        assertEquals(10 * 1024, read("MaxFileSize=10KB ").getMaxFileSize());
        // A number with no suffix is taken as bytes, and a trailing space after a suffix is
        // allowed.
        assertEquals(500, read("MaxFileSize=500").getMaxFileSize());
    }

    @Test
    public void thresholdTakesLog4jLevelNames() throws IOException {
        assertEquals(Level.WARN, read("Threshold=WARN").getThreshold());
        assertEquals(Level.TRACE, read("Threshold=trace").getThreshold());
        assertEquals(Level.FATAL, read("Threshold=FATAL").getThreshold());
    }

    @Test
    public void badValuesAndAMissingFileAreRefused() throws IOException {
        // Each bad value gives its own message, and the backup index message quotes the value it
        // could not parse.
        assertRefused("Threshold=LOUD", "Unsupported log level");
        assertRefused("MaxFileSize=lots", "max file size");
        assertRefused("MaxBackupIndex=many", "max backup index: many");
        try {
            new LoggingProperties(new File(tmp.getRoot(), "missing.properties").getPath());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Failed to read property file: "));
        }
    }

    @Test
    public void propertyReaderReadsFromTheClasspath() {
        // The leading slash names a classpath resource, and the check relies on the test
        // classpath's log4j.properties setting MaxBackupIndex to 3.
        assertEquals("3", PropertyReader.readPropertyFile("/log4j.properties", true).getProperty("MaxBackupIndex"));
        try {
            PropertyReader.readPropertyFile("/missing.properties", true);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Failed to read property file: /missing.properties", e.getMessage());
        }
    }
}
