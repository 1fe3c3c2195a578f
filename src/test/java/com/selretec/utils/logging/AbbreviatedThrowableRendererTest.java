/*
 * Checks the log4j configuration found on the test classpath, where throwables are printed with
 * the frames of some packages dropped. A cause chain is logged through a WriterAppender. The
 * output keeps the com.app frames, but it loses the org.eclipse.jetty, org.apache.cxf and
 * org.apache.ws.security frames in both the top exception and its cause. A frame under
 * orgXapache.cxf survives, which shows that the dot in the package name is matched literally.
 */
package com.selretec.utils.logging;

import static com.selretec.utils.logging.LoggingFactoryTest.frame;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class AbbreviatedThrowableRendererTest {

    @Test
    public void shippedConfigurationDropsFramesOfTheListedPackagesOnly() {
        StringWriter out = new StringWriter();
        Logger logger = Logger.getLogger(AbbreviatedThrowableRendererTest.class);
        // Turning additivity off keeps the event out of root appenders, so out holds only what
        // this appender writes.
        logger.setAdditivity(false);
        logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), out));

        IOException root = new IOException("disk full");
        root.setStackTrace(new StackTraceElement[] { frame("org.apache.ws.security.Check", "run"), frame("com.app.Disk", "write") });
        Exception top = new IllegalStateException("copy stopped", root);
        top.setStackTrace(new StackTraceElement[] { frame("org.eclipse.jetty.server.Server", "handle"),
                frame("com.app.Copy", "run"), frame("org.apache.cxf.Bus", "invoke"), frame("orgXapache.cxf.Other", "go") });
        logger.error("broke", top);

        // No "... more" trailer follows the cause, because the renderer prints only the frames
        // that survive.
        assertEquals("broke\njava.lang.IllegalStateException: copy stopped\n\tat com.app.Copy.run(Copy.java:1)\n"
                + "\tat orgXapache.cxf.Other.go(Other.java:1)\n"
                + "Caused by: java.io.IOException: disk full\n\tat com.app.Disk.write(Disk.java:1)\n", out.toString());
    }
}
