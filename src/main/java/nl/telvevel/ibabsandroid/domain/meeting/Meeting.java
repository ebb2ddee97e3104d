/*
 * Holds one meeting's data: a date, start and end times kept as strings, subject, description,
 * location, an agenda flag, its documents and an attendees string.
 */
package nl.telvevel.ibabsandroid.domain.meeting;

import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class Meeting {

    /**
     * Package-private, unlike the other fields, so classes in this package can read and write the
     * id directly.
     */
    String mId = "";
    /**
     * The only field without a default, so getDate returns null until a date is set.
     */
    private Date mDate;
    private String mStartTime = "";
    private String mEndTime = "";
    private String mSubject = "";
    private String mDescription = "";
    private String mLocation = "";
    /**
     * A boxed Boolean defaulting to false; after setting null, getIsAgenda returns null, and
     * unboxing that in a condition throws.
     */
    private Boolean mIsAgenda = false;
    /**
     * Starts null rather than empty, unlike the string fields, so callers of getDocuments must
     * handle null before iterating.
     */
    private List<Document> mDocuments = null;
    /**
     * Attendees are held as one string, not as a list of employees.
     */
    private String mAttendees = "";

    @SuppressWarnings("UnusedDeclaration")
    private void setId(String value) {
        mId = value;
    }
    public String getId() {
        return mId;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setDate(Date value) {
        mDate = value;
    }
    public Date getDate() {
        return mDate;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setStartTime(String value) {
        mStartTime = value;
    }
    public String getStartTime() {
        return mStartTime;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setEndTime(String value) {
        mEndTime = value;
    }
    public String getEndTime() {
        return mEndTime;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setSubject(String value) {
        mSubject = value;
    }
    public String getSubject() {
        return mSubject;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setDescription(String value) {
        mDescription = value;
    }
    public String getDescription() {
        return mDescription;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setLocation(String value) {
        mLocation = value;
    }
    public String getLocation() {
        return mLocation;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setIsAgenda(Boolean value) {
        mIsAgenda = value;
    }
    public Boolean getIsAgenda() {
        return mIsAgenda;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setDocuments(List<Document> value) {
        mDocuments = value;
    }
    public List<Document> getDocuments() {
        return mDocuments;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setAttendees(String value) {
        mAttendees = value;
    }
    public String getAttendees() {
        return mAttendees;
    }

}
