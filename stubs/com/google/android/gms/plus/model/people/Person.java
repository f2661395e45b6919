/* Plain stand-in for Google+ Person: a Google account, its name as display name and id, no image. */
package com.google.android.gms.plus.model.people;

public class Person {

    public interface Image {
        String getUrl();
    }

    private final String name;

    public Person(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getId() {
        // Same as the display name here, unlike Google+'s own person id.
        return name;
    }

    public Image getImage() {
        return null;
    }
}
