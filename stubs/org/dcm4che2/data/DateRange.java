// Small stand-in for the dcm4che2 toolkit, which no registry serves: a range of dates.
package org.dcm4che2.data;

import java.util.Date;

public class DateRange {
    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }
}
