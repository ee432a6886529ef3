package com.Renrivo.android.slitte.data.model;

/**
 * A calendar event a page asks to save: its name, description, location, and start and end as
 * seconds since 1970.
 */
public class Event {

    private String name;
    private String description;
    private String location;
    private int startTime;
    private int endTime;

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String _location) {
        location = _location;
    }

    public int getStartTimeInt() {
        return startTime;
    }

    public void setStartTimeInt(int _startTime) {
        startTime = _startTime;
    }

    public int getEndTimeInt() {
        return endTime;
    }

    public void setEndTimeInt(int _endTime) {
        endTime = _endTime;
    }
}
