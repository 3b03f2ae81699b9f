// Stand-in for the People API model com.google.api.services.people.v1.model.Birthday.
package com.google.api.services.people.v1.model;

public class Birthday {
    private Date date;
    private String text;

    public Date getDate() {
        return this.date;
    }

    public String getText() {
        return this.text;
    }
}
