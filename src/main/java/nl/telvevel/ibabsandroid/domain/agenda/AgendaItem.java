/*
 * Serializable agenda item carrying number, subject, decision, explanation, position index,
 * confidentiality, the user's own annotation and attached documents; only private setters change
 * them, so other classes read them.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaItem implements Serializable {

    private String mId = "";
    public String getId() { return mId; }
    private void setId(String id) { this.mId = id; }

    private String mItemNumber = "";
    public String getItemNumber() { return mItemNumber; }
    private void setItemNumber(String itemNumber) { this.mItemNumber = itemNumber; }

    private String mSubject = "";
    public String getSubject() { return mSubject; }
    private void setSubject(String subject) { this.mSubject = subject; }

    private String mDecision = "";
    public String getDecision() { return mDecision; }
    private void setDecision(String decision) { this.mDecision = decision; }

    private String mExplanation = "";
    public String getExplanation() { return mExplanation; }
    private void setExplanation(String explanation) { this.mExplanation = explanation; }

    private Integer mIndex = 0;
    public Integer getIndex() { return mIndex; }
    private void setIndex(Integer index) { this.mIndex = index; }

    private Boolean mConfidential = false;
    public Boolean getConfidential() {
        return mConfidential;
    }
    /**
     * Same value as getConfidential under a boolean-style name; both return the boxed field as is.
     */
    public Boolean isConfidential() {
        return getConfidential();
    }
    private void setConfidential(Boolean confidential) { this.mConfidential = confidential; }

    /**
     * Starts as "", which Agenda.setAgendaItemAnnotation treats as an existing empty annotation
     * rather than null.
     */
    private String mUserAnnotation = "";
    public String getUserAnnotation() { return mUserAnnotation; }
    /**
     * True only for a non-null, non-empty annotation; a string of spaces still counts.
     */
    public boolean hasUserAnnotation() { return mUserAnnotation != null && mUserAnnotation.length() > 0; }
    private void setUserAnnotation(String userAnnotation) { this.mUserAnnotation = userAnnotation; }

    /**
     * No default, so getDocuments returns null until set.
     */
    private List<Document> mDocuments;
    public List<Document> getDocuments() { return mDocuments; }
    private void setDocuments(List<Document> documents) { this.mDocuments = documents; }
}
