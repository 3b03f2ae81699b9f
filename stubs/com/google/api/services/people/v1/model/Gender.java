// Stand-in for the People API model com.google.api.services.people.v1.model.Gender.
package com.google.api.services.people.v1.model;

public class Gender {
    private String value;
    private String formattedValue;

    public String getValue() {
        return this.value;
    }

    public String getFormattedValue() {
        return this.formattedValue;
    }
}
