// Stand-in for the People API model com.google.api.services.people.v1.model.Date: year, month and
// day, each absent (null) when the person did not give it.
package com.google.api.services.people.v1.model;

public class Date {
    private Integer year;
    private Integer month;
    private Integer day;

    public Integer getYear() {
        return this.year;
    }

    public Integer getMonth() {
        return this.month;
    }

    public Integer getDay() {
        return this.day;
    }
}
