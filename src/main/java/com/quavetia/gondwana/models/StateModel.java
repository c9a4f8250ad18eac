/*
 * Holds a state name with its own id and the id of its country; both ids start at zero until set.
 */
package com.quavetia.gondwana.models;

public class StateModel {

    public int stateId;
    public String state;
    public int countryId;

    public int getCountryId()
    {
        return countryId;
    }

    public String getState()
    {
        return state;
    }

    public int getStateId()
    {
        return stateId;
    }

    public void setCountryId(int id)
    {
        countryId = id;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setStateId(int id)
    {
        stateId = id;
    }

}
