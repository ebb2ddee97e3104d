/*
 * Groups one document's annotations: the user's own list, others' annotations keyed by employee,
 * and the user and group ids the user's own annotations are shared with.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.ArrayList;
import java.util.List;

public class DocumentAnnotations {
    /**
     * Every field starts as an empty collection, so getters return non-null until a setter stores
     * null.
     */
    private List<Annotation> mAnnotations = new ArrayList<>();
    public List<Annotation> getAnnotations() { return mAnnotations; }
    private void setAnnotations(List<Annotation> value) { this.mAnnotations = value; }

    private SharedAnnotations mSharedAnnotations = new SharedAnnotations();
    public SharedAnnotations getSharedAnnotations() { return mSharedAnnotations; }
    private void setSharedAnnotations(SharedAnnotations value) { this.mSharedAnnotations = value; }

    private List<String> mSharedWithUserIds = new ArrayList<>();
    public List<String> getSharedWithUserIds() {
        return mSharedWithUserIds;
    }
    /**
     * Public, unlike the two setters above, so the sharing lists can be replaced from outside.
     */
    public void setSharedWithUserIds(List<String> value) {
        this.mSharedWithUserIds = value;
    }

    private List<String> mSharedWithGroupIds = new ArrayList<>();
    public List<String> getSharedWithGroupIds() {
        return mSharedWithGroupIds;
    }
    public void setSharedWithGroupIds(List<String> value) {
        this.mSharedWithGroupIds = value;
    }
}
