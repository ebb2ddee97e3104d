/*
 * Serializable agenda type with id, name, description and sort index, fixed after construction
 * since there are no setters.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;

public class Agendatype implements Serializable {
    private String mId;
    private String mName;
    private String mDescription;
    private int mIndex;

    public String getId() { return mId; }
    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public int getIndex() { return mIndex; }

    public Agendatype() {

    }

    /**
     * Reuses the name as description and sets index 0.
     */
    public Agendatype(String id, String name) {
        this(id, name, name, 0);
    }

    public Agendatype(String id, String name, String description, int index) {
        mId = id;
        mName = name;
        mDescription = description;
        mIndex = index;
    }

    /**
     * Returns the name, which is null after the no-arg constructor.
     */
    @Override
    public String toString() {
        return mName;
    }
}
