package com.selretec.utils.logging;

import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Class to manage logging properties (e.g. entry format, file size limit, backup count, etc).
 */
public class LoggingProperties {
	
	private static final String DEFAULT_LOGGING_FORMAT = "%d{yyyy-MM-dd HH:mm:ss} %-5p: %m%n";
	
	/**
	 * 1024 * 1024 = 1048576 bytes.
	 */
	private static final long DEFAULT_MAX_FILE_SIZE_BYTES = 1024 * 1024;

	private static final int DEFAULT_MAX_BACKUP_INDEX = 3;

	private static final Level DEFAULT_THRESHOLD = Level.INFO;
	
	private static final String[] ALLOWED_LOG_LEVELS = { "TRACE","DEBUG","INFO","WARN","WARNING","ERROR","FATAL" };
	
	public static final String PROPERTY_PREFIX = "";
	
	private static final String MAX_FILE_SIZE_PROPERTY_NAME = "MaxFileSize";
	
	private static final String MAX_BACKUP_INDEX_PROPERTY_NAME = "MaxBackupIndex";
	
	private static final String FORMAT_PROPERTY_NAME = "layout.ConversionPattern";

	private static final String THRESHOLD_PROPERTY_NAME = "Threshold";
	
	private static final String EXCEPTION_FILTER_PATTERN_PROPERTY_NAME = "ExceptionFilter.Pattern";
	private static final String EXCEPTION_FILTER_STYLE_PROPERTY_NAME = "ExceptionFilter.RootCauseStyle";
	
    private String _loggingFormat;
    
	private long _maxFileSizeBytes;
    
	private int _maxBackupIndex;

    private Level _threshold;
    
    private String _exceptionFilterPattern;
    private boolean _isRootCauseStyle;

    /**
     * Construct.  Properties file may be null.
     * @param propertyFileName
     */
    public LoggingProperties(String propertyFileName) {
    	initialize(propertyFileName);
    }
    
	public String getLoggingFormat() {
		return _loggingFormat;
	}
	
	public long getMaxFileSize() {
		return _maxFileSizeBytes;
	}
	
	public int getMaxBackupIndex() {
		return _maxBackupIndex;
	}
	
	public Level getThreshold() {
		return _threshold;
	}
	
	public boolean isRootCauseStyle() {
		return _isRootCauseStyle;
	}
	
	public String getExceptionFilterPattern() {
		return _exceptionFilterPattern;
	}

	/**
     * Initializes the object based on a properties file if one is supplied.
     *
     * @param propertyFileName File name to use for configuration, may be null.
     */
    private void initialize(String propertyFileName) {
    	_loggingFormat = DEFAULT_LOGGING_FORMAT;
    	_maxBackupIndex = DEFAULT_MAX_BACKUP_INDEX;
    	_maxFileSizeBytes = DEFAULT_MAX_FILE_SIZE_BYTES;
    	_threshold = DEFAULT_THRESHOLD;
    	// No exception filter unless the file sets one.
    	_exceptionFilterPattern = null;

    	// With a null or empty name no file is read and only the defaults above apply.
    	if (!StringUtils.isEmpty(propertyFileName)) {
    		boolean readAsStream = false;
    		// readAsStream is false, so the name is a path on disk; a missing file raises a
    		// RuntimeException.
    		Properties properties = PropertyReader.readPropertyFile(propertyFileName, readAsStream);
    		
    		// Keys match by substring, so a key such as "log4j.appender.X.MaxFileSize" counts. A
    		// key containing several names takes the first branch. When several keys match the
    		// same name, the last one visited wins, and Properties gives no iteration order.
    		for (String key : properties.stringPropertyNames()) {
    			
    			if (key.contains(MAX_FILE_SIZE_PROPERTY_NAME)) {
    				_maxFileSizeBytes = parseMaximumFileSize(properties.getProperty(key));
    			} else if (key.contains(MAX_BACKUP_INDEX_PROPERTY_NAME)) {
    				_maxBackupIndex = parseMaxBackupIndex(properties.getProperty(key));
    			} else if (key.contains(FORMAT_PROPERTY_NAME)) {
    				_loggingFormat = properties.getProperty(key);
    			} else if (key.contains(THRESHOLD_PROPERTY_NAME)) {
    				String val = properties.getProperty(key);
    				// The value is uppercased before the check, so "warning" is accepted and maps
    				// to WARN.
    				if (Arrays.asList(ALLOWED_LOG_LEVELS).contains(val.toUpperCase()))
    				{
    					// log4j names this level WARN
    					_threshold = "WARNING".equalsIgnoreCase(val) ? Level.WARN : Level.toLevel(val);
    				} else {
    					// An unknown level fails the whole construction rather than falling back
    					// to INFO.
    					throw new RuntimeException("Unsupported log level in the log configuration file:"+ val);
    				}
    				
				} else if (key.contains(EXCEPTION_FILTER_PATTERN_PROPERTY_NAME)) {
					_exceptionFilterPattern = properties.getProperty(key);
				} else if (key.contains(EXCEPTION_FILTER_STYLE_PROPERTY_NAME)) {
					String val = properties.getProperty(key);
					// Any value other than "true", in any case, gives false.
					_isRootCauseStyle = Boolean.parseBoolean(val);
    			}
    		}
    	}
	}

    /**
     * Utility function to parse the maximum file size property.
     * @param smaxFileSize Maximum file size specified in property file.
     * @return Long maximum file size in bytes.
     */
    private static long parseMaximumFileSize(String smaxFileSize) {

    	long units = 1;
        // The suffix is detected on and stripped from the trimmed, uppercased copy, so "1gb" is
        // read like "1GB".
        String smaxFileSizeToUpper = smaxFileSize.trim().toUpperCase();

    	if (smaxFileSizeToUpper.endsWith("GB"))	{ 
    		// 1073741824 bytes.
    		units = 1024 * 1024 * 1024;
    		smaxFileSize = smaxFileSizeToUpper.replace("GB", ""); 
    	}
    	
        if (smaxFileSizeToUpper.endsWith("MB"))	{ 
        	units = 1024 * 1024;
        	smaxFileSize = smaxFileSizeToUpper.replace("MB", ""); 
        } else if (smaxFileSizeToUpper.endsWith("KB")) {
            units = 1024;
            smaxFileSize = smaxFileSizeToUpper.replace("KB", "");
        }	

    	long maxFileSizeBytes;
        try {
            // The number must fit an int, but units is a long, so the product does not overflow.
            // For example "4GB" gives 4 * 1073741824 = 4294967296.
            maxFileSizeBytes = units * Integer.parseInt(smaxFileSize);
        }
        catch (NumberFormatException ex) {
            throw new RuntimeException("Error parsing property: max file size: " + smaxFileSize);
        }
        
        return maxFileSizeBytes;
    }

    /**
     * Utility function to parse the maximum backup property.
     * @param smax Maximum backup count as specified in the property file.
     * @return Integer maximum backup count.
     */
    private static int parseMaxBackupIndex(String smax) {
    	int max;
        try {
        	// A non-numeric value raises a RuntimeException that includes the value.
        	max = Integer.parseInt(smax);
        }
        catch (NumberFormatException ex) {
            throw new RuntimeException("Error parsing property: max backup index: " + smax);
        }
        return max;
    }
}
