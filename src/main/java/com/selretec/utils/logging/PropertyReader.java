package com.selretec.utils.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {
	
    public static Properties readPropertyFile(String fileName, boolean readAsStream) {
    	
    	Properties properties = null;
    	
    	
    	// Allow for the property file to be read from resources or disk.
    	String name = fileName;
    	try {
    		
    		InputStream configStream;
    		if (readAsStream) {
    			// A name without a leading "/" resolves relative to this class's package. A
    			// missing resource returns null, which is turned into an IOException below.
    			configStream = PropertyReader.class.getResourceAsStream(fileName);
    		} else {
    			try {
    				// resolve any file name capitalization issues to cleanly handle Linux and Windows file names.
						name = new File(fileName).getCanonicalPath();
    			} catch (IOException e) {
    			}
    			// A missing file throws FileNotFoundException, which surfaces as a
    			// RuntimeException naming the resolved path.
    			configStream = new FileInputStream(name);	
    		}
    		
    		if (configStream != null) {
    			properties = new Properties();
    			try {
    				properties.load(configStream);
    			} finally {
    				configStream.close();
    			}
    		} else {
    			throw new IOException();
    		}
		} catch (IOException e) {
			throw new RuntimeException("Failed to read property file: " + name);
		}

        return properties;
    }

}
