// Stand-in for a generated web-service contract class from outside this project, which no
// registry serves: a plain bean with only the members that LogReader calls.
package com.doubletake.common.contract;

import javax.xml.datatype.XMLGregorianCalendar;

import org.datacontract.schemas._2004._07.system.DateTimeOffset;

/**
 * One log entry or continuation line; the hash is the file offset to resume reading from.
 */
public class LogMessage {

    private XMLGregorianCalendar timestamp;
    private DateTimeOffset timestampOffset;
    private String text;
    private String source;
    private int hash;

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar value) {
        timestamp = value;
    }

    public DateTimeOffset getTimestampOffset() {
        return timestampOffset;
    }

    public void setTimestampOffset(DateTimeOffset value) {
        timestampOffset = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        source = value;
    }

    public int getHash() {
        return hash;
    }

    public void setHash(int value) {
        hash = value;
    }
}
