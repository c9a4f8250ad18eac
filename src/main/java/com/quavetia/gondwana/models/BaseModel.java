/*
 * Carries a response code and message as strings, both starting empty rather than null. UserModel
 * extends it to gain these two fields.
 */
package com.quavetia.gondwana.models;

public class BaseModel {


    public String responseCode="";
    public String responseMsg="";

    public String getResponseCode()
    {
        return responseCode;
    }

    public String getResponseMsg()
    {
        return responseMsg;
    }

    public void setResponseCode(String code)
    {
        responseCode = code;
    }
    public void setResponseMsg(String msg)
    {
        responseMsg = msg;
    }
}
