/*
 * Holds a city name with its own id and the id of the state it belongs to. The name starts empty
 * and both ids start at zero until set.
 */
package com.quavetia.gondwana.models;

public class CityModel {

    public String city="";
    public int cityId;
    public int stateId;

    public String getCity()
    {
        return city;
    }

    public int getCityId()
    {
        return cityId;
    }

    public int getStateId()
    {
        return stateId;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCityId(int id)
    {
        cityId = id;
    }

    public void setStateId(int id)
    {
        stateId = id;
    }
}
