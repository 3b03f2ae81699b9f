// Stand-in for the People API model com.google.api.services.people.v1.model.Person: the genders
// and birthdays of a person resource (fields named as in the API's JSON).
package com.google.api.services.people.v1.model;

import java.util.List;

public class Person {
    private String resourceName;
    private List<Gender> genders;
    private List<Birthday> birthdays;

    public String getResourceName() {
        return this.resourceName;
    }

    public List<Gender> getGenders() {
        return this.genders;
    }

    public List<Birthday> getBirthdays() {
        return this.birthdays;
    }
}
