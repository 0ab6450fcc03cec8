package com.fenrotix.personal.js.data;

/**
 * One temperature reading and the time it was measured, both as strings, for the web page.
 */
public class TemperatureModel {
    private String temperature;
    private String time;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
