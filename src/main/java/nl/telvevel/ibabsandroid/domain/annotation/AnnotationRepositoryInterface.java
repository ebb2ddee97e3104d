package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

/**
 * Extends the raw RepositoryInterface, so getAll and getById give untyped results rather than
 * Annotation. Every document-scoped call takes the Document explicitly. shareAnnotations replaces
 * the whole share list rather than adding to it, and empty lists clear it.
 */
public interface AnnotationRepositoryInterface extends RepositoryInterface {


    /**
     * Get a list of all your own annotations for a certain document
     * @param document The document to get the annotations for
     * @return An AnnotationList
     */
    List<Annotation> getUserAnnotationsForDocument(Document document);

    /**
     * Get a list of the annotations of the given employee for a certain document
     * @param document
     * @param employee
     * @return
     */
    List<Annotation> getUserAnnotationsForDocument(Document document, Employee employee);

    /**
     * Get a list of users who shared annotations for this document with you
     * @param document
     * @return
     */
    List<Employee> getSharedByUsers(Document document);

    /**
     * Get a list of your and all the annotations shared with you for a certain document
     * @param document
     * @return
     */
    SharedAnnotations getSharedAnnotations(Document document);

    /**
     * Get a list of all your annotations for a certain document, including the ones shared with you
     * @param document The document to get the annotations for
     * @return An SharedAnnotations structure
     */
    DocumentAnnotations getDocumentAnnotations(Document document);

    /**
     * Insert a new Annotation into the Annotations database.
     * @param document
     * @param annotation The new annotation to create
     */
    void create(Document document, Annotation annotation);

    /**
     * Update an existing annotation in the Annotations database
     * @param document
     * @param oldAnnotation The existing annotation to update
     * @param newAnnotation The new data for the annotation
     */
    void update(Document document, Annotation oldAnnotation, Annotation newAnnotation);

    /**
     * Delete an existing annotation from the Annotations database
     * @param document
     * @param annotation The annotation to delete
     */
    void delete(Document document, Annotation annotation);

    /**
     * Share your annotations with a list of users and groups and remove other users and groups from the list
     * @param document
     * @param userIds A list of user ids to share the annotations with, empty list to clear the list
     * @param groupIds A list of group ids to share the annotations with, empty list to clear the list
     */
    void shareAnnotations(Document document, List<String> userIds, List<String> groupIds);
}
