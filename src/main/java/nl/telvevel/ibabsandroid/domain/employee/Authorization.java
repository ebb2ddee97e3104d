/*
 * Pairs employees with groups; each getter copies its list into a new array, so changing that
 * array leaves the stored list as it was.
 */
package nl.telvevel.ibabsandroid.domain.employee;

import java.util.List;

public class Authorization {

    private List<Employee> mEmployees;
    private List<Group> mGroups;

    public Employee[] getEmployees() {
        return mEmployees.toArray(new Employee[mEmployees.size()]);
    }
    public Group[] getGroups() {
        return mGroups.toArray(new Group[mGroups.size()]);
    }

    public Authorization(List<Employee> employees, List<Group> groups) {
        mEmployees = employees;
        mGroups = groups;
    }
}
