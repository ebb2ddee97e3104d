/*
 * Extends the generic user repository with a Boolean authentication check taking Credentials.
 */
package nl.telvevel.ibabsandroid.domain.user;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;

public interface UserRepositoryInterface extends RepositoryInterface<User> {
    Boolean authenticate(Credentials credentials);
}
