/*
 * Holds a signed-in user's profile and inherits the response code and message from BaseModel.
 * Every string starts empty rather than null, and active starts true, so a new object reads as an
 * active user with blank details until setters fill it.
 */
package com.quavetia.gondwana.models;

public class UserModel extends BaseModel {
	
	public String userId="";
	public String phoneNo="";
    public String photo="";
    public String token="";
    public String name="";
	public String email="";
	public String city = "";
	/**
	 * A Boolean object, not a primitive, so setActive can store null and getActive then returns
	 * null.
	 */
	public Boolean active=true;
	
	
	public String getUserId()
	{
		return userId;
	}
	
	public String getPhoneNo()
	{
		return phoneNo;
	}
	
	public String getName()
	{
		return name;
	}

	public String getEmail()
	{
		return email;
	}
	
	public String getPhoto()
	{
		return photo;
	}

    public String getToken()
    {
        return token;
    }
    
    public Boolean getActive()
	{
		return active;
	}
    
    public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public void setPhoneNo(String phoneNo)
	{
		this.phoneNo = phoneNo;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	public void setActive(Boolean value)
	{
		this.active = value;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
