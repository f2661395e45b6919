/* Plain stand-in for Google+ PersonBuffer: a list of people (empty here; no server to fill it). */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private final List<Person> people = new ArrayList<Person>();

    public int getCount() {
        return people.size();
    }

    public Person get(int index) {
        return people.get(index);
    }

    /**
     * Does nothing here; Play services frees the buffer's data.
     */
    public void close() {
    }
}
