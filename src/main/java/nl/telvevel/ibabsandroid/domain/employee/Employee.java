/*
 * Holds a person's name parts and contact details, and builds a full-name string from first name,
 * optional prefix and last name that also serves as toString.
 */
package nl.telvevel.ibabsandroid.domain.employee;

public class Employee {

    private String mId;
    private String mName;
    private String mLastName;
    private String mInitials;
    private String mPrefix;
    private String mEmailAddress;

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
    private void setLastName(String value) {
        mLastName = value;
    }
    public String getLastName() {
        return mLastName;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setInitials(String value) {
        mInitials = value;
    }
    public String getInitials() {
        return mInitials;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setPrefix(String value) {
        mPrefix = value;
    }
    public String getPrefix() {
        return mPrefix;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setEmailAddress(String value) {
        mEmailAddress = value;
    }
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Sets only id and name; the other fields stay null, so for name "A" getFullName gives "A
     * null".
     */
    public static Employee createDummy(@SuppressWarnings("SameParameterValue") String id, String name) {
        Employee e = new Employee();
        e.setId(id);
        e.setName(name);
        return e;
    }

    /**
     * Joins the parts with single spaces: name "A", prefix "van" and last name "B" give "A van B",
     * while a null or empty prefix gives "A B", with no double space.
     */
    public String getFullName() {
        // Most names have no prefix; then it is left out.
        String prefix = getPrefix() == null || getPrefix().length() == 0 ? "" : getPrefix() + " ";
        return getName() + " " + prefix + getLastName();
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
