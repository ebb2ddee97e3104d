/*
 * Maps server JSON for an employee and for a group onto Employee and Group objects through
 * reflective setters.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeRepository {


    /**
     * Every listed key must be present: the first missing one throws JSONException to the caller,
     * and the setters already run stay applied to an object that is then discarded.
     */
    static Employee parseJson(JSONObject json) throws JSONException {
        Employee e = new Employee();

        Helper.executeMethod("setId", e, json.getString("Id"));
        Helper.executeMethod("setEmailAddress", e, json.getString("EMailAddress"));
        Helper.executeMethod("setName", e, json.getString("HeleNaam"));
        Helper.executeMethod("setInitials", e, json.getString("Voorletters"));
        Helper.executeMethod("setPrefix", e, json.getString("Tussenvoegsel"));
        Helper.executeMethod("setLastName", e, json.getString("Achternaam"));

        return e;
    }

    static Group parseGroupJson(JSONObject json) throws JSONException {
        Group g = new Group();

        Helper.executeMethod("setId", g, json.getString("id"));
        Helper.executeMethod("setName", g, json.getString("Omschrijving"));

        return g;
    }

}
