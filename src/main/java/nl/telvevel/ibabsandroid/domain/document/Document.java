/*
 * Holds a document's metadata and reaches its annotations through one repository shared by all
 * documents. Annotation reads go straight to that repository; add, update and delete also go
 * through it, then adjust the local annotation count and notify observers, passing this document
 * as the argument. The repository must be set through the static setter before any annotation
 * method runs, or the call fails with a NullPointerException. Instances are Serializable so they
 * can travel in intents and bundles, but neither the observers nor the static repository are part
 * of the serialized state.
 */
package nl.telvevel.ibabsandroid.domain.document;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.annotation.SharedAnnotations;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

public class Document extends Observable implements Serializable {

    private String mId;
    private String mOriginalId;
    private String mTitle;
    private String mFilename;
    private Long mFilesize;
    private Integer mIndex = 0;
    private Boolean mIsConfidential = false;
    private Integer mAnnotationCount = 0;
    private Integer mSharedAnnotationCount = 0;

    @SuppressWarnings("UnusedDeclaration")
    private void setId(String value) {
        mId = value;
    }
    public String getId() {
        return mId;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setOriginalId(String value) {
        mOriginalId = value;
    }
    /**
     * True only for a non-null original id that starts with "B" or "M"; a null or empty id gives
     * false, and the match is case-sensitive.
     */
    public Boolean isBundel() {
        return mOriginalId != null && (mOriginalId.startsWith("B") || mOriginalId.startsWith("M"));
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setTitle(String value) {
        mTitle = value;
    }
    public String getTitle() {
        return mTitle;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setFilename(String value) {
        mFilename = value;
    }
    public String getFilename() {
        return mFilename;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setFilesize(Long value) {
        mFilesize = value;
    }
    public Long getFilesize() {
        return mFilesize;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setIndex(Integer value) {
        mIndex = value;
    }
    public Integer getIndex() {
        return mIndex;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setIsConfidential(Boolean value) {
        mIsConfidential = value;
    }
    public Boolean isConfidential() {
        return mIsConfidential;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setAnnotationCount(Integer value) {
        mAnnotationCount = value;
    }
    /**
     * Reads the local count that addAnnotation and deleteAnnotation keep in step; true only while
     * the count is above zero.
     */
    public boolean hasAnnotations() {
        return mAnnotationCount > 0;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setSharedAnnotationCount(Integer value) {
        mSharedAnnotationCount = value;
    }
    public boolean hasSharedAnnotations() {
        return mSharedAnnotationCount > 0;
    }

    /**
     * Static, so every Document uses the same repository, and it is not written out when an
     * instance is serialized.
     */
    private static AnnotationRepositoryInterface mAnnotationRepository;
    @SuppressWarnings("UnusedDeclaration")
    private static void setAnnotationRepository(AnnotationRepositoryInterface value) {
        mAnnotationRepository = value;
    }

    public List<Annotation> getUserAnnotations() {
        return mAnnotationRepository.getUserAnnotationsForDocument(this);
    }
    public List<Annotation> getUserAnnotations(Employee user)
    {
        return mAnnotationRepository.getUserAnnotationsForDocument(this, user);
    }
    public List<Employee> getAnnotationSharingUsers(){
        return mAnnotationRepository.getSharedByUsers(this);
    }
    public DocumentAnnotations getDocumentAnnotations() {
        return mAnnotationRepository.getDocumentAnnotations(this);
    }
    public SharedAnnotations getSharedAnnotations() {
        return mAnnotationRepository.getSharedAnnotations(this);
    }

    public void addAnnotation(Annotation annotation) {
        mAnnotationRepository.create(this, annotation);
        // The count rises only after the repository call returns, so an exception there leaves the
        // count unchanged and notifies no observer.
        mAnnotationCount++;
        triggerObservers();
    }
    /**
     * Replaces an annotation without changing the count, but still notifies observers.
     */
    public void updateAnnotation(Annotation original, Annotation replacement) {
        mAnnotationRepository.update(this, original, replacement);
        triggerObservers();
    }
    public void deleteAnnotation(Annotation annotation) {
        mAnnotationRepository.delete(this, annotation);
        mAnnotationCount--;
        triggerObservers();
    }

    private void triggerObservers() {
        // Observable's notifyObservers does nothing unless the changed flag is set first; it
        // clears the flag again after notifying.
        this.setChanged();
        this.notifyObservers(this);
    }

    /**
     * Unlike the edit methods, sharing leaves the counts untouched and notifies no observers.
     */
    public void shareAnnotations(List<String> userIds, List<String> groupIds) {
        mAnnotationRepository.shareAnnotations(this, userIds, groupIds);
    }
}
