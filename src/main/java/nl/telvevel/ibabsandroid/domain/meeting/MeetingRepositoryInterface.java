/*
 * Adds three date-based meeting lookups to the generic repository: one for a single day, and two
 * relative to a start date.
 */
package nl.telvevel.ibabsandroid.domain.meeting;

import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;

public interface MeetingRepositoryInterface extends RepositoryInterface<Meeting> {
    List<Meeting> dayMeetings(Date date);
    List<Meeting> upcomingMeetings(Date fromDate);
    List<Meeting> previousMeetings(Date fromDate);
}
