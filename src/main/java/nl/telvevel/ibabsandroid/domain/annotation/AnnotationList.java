/*
 * Annotation list built as a copy of a given list.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationList extends ArrayList<Annotation> {
    public AnnotationList(List<Annotation> list) {
        super(list);
    }
}
