package com.selretec.utils.logging;

import com.selretec.annotations.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class extracts functionality needed by Log4J to initialize logging for
 * life of application. Initialization includes all logger components and
 * subcomponents (layouts, appenders, etc).
 */
public class LoggingManager implements ILoggingManager {
	/**
	 * Resolved once in the constructor to a canonical path, so every appender gets the same
	 * absolute, case-normalized base directory.
	 */
	private String _baseDir; // case sensitive path where logs will be generated
	private LoggingProperties _properties;
	/**
	 * Keyed by the caller's id, not by the log4j logger name; closeLog removes entries.
	 */
	private Hashtable<String, Logger> _loggers;

	@Inject
	public LoggingManager(@Logs File logDir) {
		this(logDir.toString(), null);
	}
	
	public LoggingManager(String logDirName) {
		this(logDirName, null);
	}

	/**
	 * LoggingManager constructor.
	 * <p>
	 * If no property file name is configured, then resort to using the
	 * hard-coded defaults in {@link LoggingProperties}.
	 * <p>
	 * Property name is optional. Pass null if you wish to bypass using a
	 * property file.
	 * <p>
	 * The log path is created if it does not exist.
	 * 
	 * @param logDirName
	 *            Case sensitive log path.
	 * @param configurationPropertyName
	 *            Property name used to locate the path to the property file
	 *            where logging properties are set (via System.getProperty).
	 *            Pass null to use defaults.
	 */
	public LoggingManager(String logDirName, String configurationPropertyName) {
		_loggers = new Hashtable<String, org.apache.log4j.Logger>();
		File logDir = new File(logDirName);

		// The directory is created before canonicalizing so that getCanonicalPath resolves a path
		// that exists.
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		try {
			_baseDir = logDir.getCanonicalPath();
		} catch (IOException e) {
			throw new RuntimeException(
					"Logging manager: error resolving logging path: " + logDirName);
		}

		// Stays null when no property name is given or the system property is unset, and
		// LoggingProperties then keeps its hard-coded defaults.
		String propertyFileName = null;
		if (configurationPropertyName != null) {
			propertyFileName = System.getProperty(configurationPropertyName, null);
		}

		_properties = new LoggingProperties(propertyFileName);
	}

	public static org.apache.commons.logging.Log getRootLogger(
			String propertyFileName) {
		LoggingProperties properties = new LoggingProperties(propertyFileName);
		return new LoggerImpl(org.apache.log4j.Logger.getRootLogger(),
				properties.getExceptionFilterPattern(),
				properties.isRootCauseStyle());
	}

	public static org.apache.commons.logging.Log getRootLogger() {
		// Read from disk relative to the working directory, not from the classpath; a missing file
		// raises a RuntimeException.
		return getRootLogger("log4j.properties");
	}

	public static org.apache.commons.logging.Log getRootLogger(
			String exceptionFilterPattern, boolean isRootCauseStyle) {
		return new LoggerImpl(org.apache.log4j.Logger.getRootLogger(),
				exceptionFilterPattern, isRootCauseStyle);
	}

	/**
	 * Create a Log4j logger for use in a specific job.
	 * <p>
	 * The job name will be used as a base name for the log file; the ID is
	 * appended to it to form the logger name.
	 * <p>
	 * Calling code will be responsible for handling RuntimeExceptions.
	 * 
	 * @param shortFileName
	 *            Base of the log file name. Do not include any path info or
	 *            extension, just the base file name.
	 * 
	 * @return commons logging Log backed by the Log4j logger
	 */
	@Override
	public org.apache.commons.logging.Log createLog(String shortFileName,
			String guid) {
		return createLog(shortFileName, guid, _properties.getExceptionFilterPattern(),
				_properties.isRootCauseStyle());
	}

	public org.apache.commons.logging.Log createLog(String shortFileName, String id,
			String exceptionFilterPattern, boolean isRootCauseStyle) {
		// Null is rejected as well, since StringUtils.isEmpty treats null as empty.
		if (StringUtils.isEmpty(shortFileName)) {
			throw new RuntimeException("Log file name is not set");
		}

		// The logger name is the plain concatenation, e.g. "backup" + "42" gives "backup42".
		String logName = shortFileName + id;
		org.apache.log4j.Logger logger = org.apache.log4j.Logger
				.getLogger(logName);
		// Without this, entries would also reach the root logger's appenders instead of only this
		// job's file.
		logger.setAdditivity(false);

		// The appender is built from shortFileName alone; the id does not take part.
		org.apache.log4j.RollingFileAppender appender = AppenderConfigurator
				.createRollingAppender(_properties, _baseDir, shortFileName);
		// Log4j returns the same logger for the same name, so calling again with the same name and
		// id adds another appender to it.
		logger.addAppender(appender);

		// A second call with the same id replaces this entry, and closeLog can then reach only the
		// newer logger.
		_loggers.put(id, logger);
		return new LoggerImpl(logger, exceptionFilterPattern, isRootCauseStyle);
	}

	@Override
	public org.apache.commons.logging.Log getLogger(String guid) {
		// get the log4j loggers name and create a commons logging Log from that
		String loggerName = _loggers.get(guid).getName();
		return org.apache.commons.logging.LogFactory.getLog(loggerName);
	}

	public static org.apache.commons.logging.Log getStaticLogger(Class<?> clazz) {
		return getStaticLogger(clazz.getName());
	}

	public static org.apache.commons.logging.Log getStaticLogger(String name) {
		return org.apache.commons.logging.LogFactory.getLog(name);
	}

	@Override
	public void closeLog(String guid) {
		// the appender will finish writing out to the log file when it closes.
		org.apache.log4j.Logger log4jLogger = _loggers.get(guid);
		if (log4jLogger != null) {
			@SuppressWarnings("unchecked")
			Enumeration<org.apache.log4j.Appender> appenders = log4jLogger
					.getAllAppenders();
			// Collections.list copies the enumeration before the appenders are closed.
			for (org.apache.log4j.Appender appender : Collections.list(appenders)) {
				appender.close();
			}
			_loggers.remove(guid);
		}
	}

	@Override
	public void shutdown() {
		// iterate over a copy, closeLog removes entries from the map
		for (String id : new ArrayList<String>(_loggers.keySet())) {
			if (id != null) {
				closeLog(id);
			}
		}
		// Runs after the per-job appenders are closed, so log4j then shuts down whatever appenders
		// remain.
		org.apache.log4j.LogManager.shutdown();
	}

	/**
	 * Applies to every thread that has no handler of its own.
	 */
	public static void installUncaughtExceptionHandler() {
		// without this handler the uncaught exceptions would be written directly to stderr
		Thread.UncaughtExceptionHandler ueh = new Thread.UncaughtExceptionHandler() {
			// The logger is looked up once, when the handler is created.
			org.apache.commons.logging.Log log = LoggingManager.getStaticLogger("backstop");

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				log.error("Uncaught Exception", e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(ueh);
	}
}
