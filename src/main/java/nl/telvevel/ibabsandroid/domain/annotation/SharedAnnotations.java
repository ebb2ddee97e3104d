package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.HashMap;

import nl.telvevel.ibabsandroid.domain.employee.Employee;

/**
 * Annotations grouped by the employee they belong to
 */
public class SharedAnnotations extends HashMap<Employee, AnnotationList> {
}
