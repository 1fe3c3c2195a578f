// Stand-in for a generated web-service contract class from outside this project, which no
// registry serves: a plain bean with only the member that LogReader calls.
package org.datacontract.schemas._2004._07.system;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A point in time with its offset from UTC.
 */
public class DateTimeOffset {

    private XMLGregorianCalendar dateTime;

    public void setDateTime(XMLGregorianCalendar value) {
        dateTime = value;
    }
}
