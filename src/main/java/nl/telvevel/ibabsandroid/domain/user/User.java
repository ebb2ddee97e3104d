/*
 * An empty user type with only a public no-argument constructor.
 */
package nl.telvevel.ibabsandroid.domain.user;

public class User {

    public User() {}

}
