/*
 * Checks user credentials by setting them on the shared Client and then asking SiteRepository for
 * the site: the credentials count as valid when any site comes back. getAll and getById both
 * return null. The single instance is created when the class loads.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.User;
import nl.telvevel.ibabsandroid.domain.user.UserRepositoryInterface;

/**
 * Singleton reached through the package-level getInstance.
 */
public class UserRepository implements UserRepositoryInterface {

    private static UserRepository instance = new UserRepository();

    static UserRepository getInstance() {
        return instance;
    }

    /**
     * The credentials are valid when the site accepts them.
     */
    @Override
    public Boolean authenticate(Credentials credentials) {
        // The credentials stay on the shared Client after this call, whether or not the site
        // accepts them.
        Client.getInstance().setCredentials(credentials);
        return SiteRepository.getInstance().getSite() != null;
    }

    @Override
    public List<User> getAll() {
        return null;
    }

    @Override
    public User getById(String id) {
        return null;
    }
}
