package com.selretec.utils.logging;

import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

/**
 * Log4JLogger implementation with additional behavior when logging messages.
 * <p/>
 * Messages logged with an exception get a filtered call stack appended;
 * trace and fatal levels are not supported.
 *
 */
class LoggerImpl extends Log4JLogger {

    /**
     * Null when no filter pattern is set; every frame is then kept.
     */
    private PatternMatcher _patternMatcher;
    private boolean _isRootCauseStyle;

    /**
     * Return a new LoggerImpl instance.
     *
     * @param logger       Logger.
     * @param stackFilterPattern Regex Pattern containing a regex pattern; to be used as call stack filtering
     * @param isRootCauseStyle Whether call stacks are written root cause first.
     */
    public LoggerImpl(Logger logger, String stackFilterPattern, boolean isRootCauseStyle) {

        super(logger);

        if (StringUtils.isNotEmpty(stackFilterPattern)) {
            _patternMatcher = new PatternMatcher(stackFilterPattern);
        }
        _isRootCauseStyle = isRootCauseStyle;
    }

    /**
     * Close the log file, and remove its appenders.
     */
    public void close() {

        Enumeration<?> e = getLogger().getAllAppenders();
        if (e.hasMoreElements()) {
            ((Appender) e.nextElement()).close();
        }
        // After this the logger has no appenders of its own.
        getLogger().removeAllAppenders();
    }

    /**
     * Provides a detailed call stack.
     *
     * @param message   Log message.
     * @param throwable An exception.
     */
    public void info(Object message, Throwable throwable) {

        // The throwable is turned into message text, so the underlying logger never receives it
        // and no appender prints a second trace.
        super.info(message + " " + filterCallStack(throwable));
    }

    /**
     * Provides a detailed call stack.
     *
     * @param message   Log message.
     * @param throwable An exception.
     */
    public void debug(Object message, Throwable throwable) {

        super.debug(message + " " + filterCallStack(throwable));
    }

    /**
     * Provides a detailed call stack.
     *
     * @param message   Log message.
     * @param throwable An exception.
     */
    @Override
    public void error(Object message, Throwable throwable) {

        super.error(message + " " + filterCallStack(throwable));
    }

    /**
     * Provides a detailed call stack.
     *
     * @param message   Log message.
     * @param throwable An exception.
     */
    @Override
    public void warn(Object message, Throwable throwable) {

        super.warn(message + " " + filterCallStack(throwable));
    }

    /**
     * Returns whether or not fatal-level logging is enabled.
     *
     * @return Always false.
     */
    public boolean isFatalEnabled() {

        // Reported as disabled, so callers that check this first skip the fatal methods, which
        // throw.
        return false;
    }

    /**
     * Returns whether or not trace-level logging is enabled.
     *
     * @return Always false.
     */
    public boolean isTraceEnabled() {

        return false;
    }

    /**
     * Trace-level logging is not supported.
     *
     * @param message Message to write.
     */
    public void trace(Object message) {

        // Throws rather than ignoring the call; callers must not log at trace level.
        throw new RuntimeException("Log.trace not supported");
    }

    /**
     * Trace-level logging is not supported.
     *
     * @param message   Message to write.
     * @param throwable An error. May be <code>null</code>.
     */
    public void trace(Object message, Throwable throwable) {

        throw new RuntimeException("Log.trace not supported");
    }

    /**
     * Fatal-level logging is not supported.
     *
     * @param message Message to write.
     */
    public void fatal(Object message) {

        throw new RuntimeException("Log.fatal not supported");
    }

    /**
     * Fatal-level logging is not supported.
     *
     * @param message   Message to write.
     * @param throwable An error. May be <code>null</code>.
     */
    public void fatal(Object message, Throwable throwable) {

        throw new RuntimeException("Log.fatal not supported");
    }

    /**
     * Provides a filtered call stack, depending on the full call stack.
     *
     * @param ex An exception.
     *
     * @return Filtered call stack.
     */
    private String filterCallStack(Throwable ex) {

        return _isRootCauseStyle ? filterCallStackReversed(ex) : filterCallStackTraditional(ex);
    }

    /**
     * Provides a filtered call stack, root cause first.
     *
     * @param ex An exception.
     *
     * @return Filtered call stack.
     */
    private String filterCallStackReversed(Throwable ex) {

        String ls = System.getProperty("line.separator");
        // The header holds the top message and the root cause, e.g. "wrapper: IOException: disk
        // full".
        String result = ls + '\t' + ex.getMessage() + ": " +
                ExceptionUtils.getRootCauseMessage(ex);

        boolean lastSkipped = false;

        // Lists root cause frames first, then each wrapper; lines marked "[wrapped]" separate the
        // exceptions.
        for (String s : ExceptionUtils.getRootCauseStackTrace(ex)) {

            // Strips the leading tab and "at " so kept frames carry one tab, as in the traditional
            // style.
            s = s.replaceFirst("^\tat ", "");
            // "[wrapped]" lines are always kept so the boundary between exceptions stays visible.
            if (_patternMatcher == null || s.contains("[wrapped]") || _patternMatcher.keep(s)) {
                result += ls + '\t' + s;
                lastSkipped = false;
            }
            else if (!lastSkipped) {
                result += ls;
                result += "\t...skipped...";
                lastSkipped = true;
            }
        }
        return result;
    }

    /**
     * Provides a filtered call stack, followed by the filtered call stacks of its causes.
     *
     * @param ex An exception.
     *
     * @return Filtered call stack.
     */
    private String filterCallStackTraditional(Throwable ex) {

        String ls = System.getProperty("line.separator");
        String result = ls + '\t' + ex.getMessage() + ": " +
                ExceptionUtils.getRootCauseMessage(ex);

        boolean lastSkipped = false;

        // Only this throwable's own frames; its causes are appended below.
        for (StackTraceElement el : ex.getStackTrace()) {

            String s = el.toString();
            if (_patternMatcher == null || _patternMatcher.keep(s)) {
                result += ls + '\t' + s;
                lastSkipped = false;
            }
            else if (!lastSkipped) {
                result += ls;
                result += "\t...skipped...";
                lastSkipped = true;
            }
        }

        Throwable cause = ex.getCause();
        if (cause != null) {
            result += ls + "Caused by:";
            // Recurses through filterCallStack, so each cause uses the configured style and
            // repeats the root cause message in its header.
            result += filterCallStack(cause);
        }

        return result;
    }
}
