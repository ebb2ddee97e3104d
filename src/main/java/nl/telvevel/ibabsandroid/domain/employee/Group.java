/*
 * A named set of employees with an id; toString returns the name, so lists that render items
 * through toString show the group name.
 */
package nl.telvevel.ibabsandroid.domain.employee;

import java.util.List;

public class Group {

    private String mId;
    private String mName;
    private List<Employee> mMembers;

    @SuppressWarnings("UnusedDeclaration")
    private void setId(String value) {
        mId = value;
    }
    public String getId() {
        return mId;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setName(String value) {
        mName = value;
    }
    public String getName() {
        return mName;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setMembers(List<Employee> value) {
        mMembers = value;
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Employee> getMembers() {
        return mMembers;
    }

    @Override
    public String toString() {
        return getName();
    }

}
