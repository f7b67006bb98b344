package com.drariro.air.ble;

/**
 * Weather sent to the band: temperature, air index and PM2.5, the weather and air quality as
 * text, and the city.
 */
public class Weather {

    public byte nowTemperature;
    public int airAqi;
    public int PM25;
    public String weatherText;
    public String airQlt;
    public String cityName;
}
