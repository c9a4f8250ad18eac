/*
 * Turns backend JSON responses into model objects. Each parser starts from an empty model and
 * returns it unchanged for a null response. Otherwise it reparses response.toString() as a
 * JSONObject, so either a JSONObject or its text works. Fields are read with optString, which
 * gives an empty string for a missing key, and a JSONException is printed and swallowed, so the
 * caller still gets a partly filled model. parseUserHashMap reuses parseLoginResponse and flattens
 * the user fields into a string map.
 */
package com.quavetia.gondwana.connect;

import android.net.Uri;

import com.quavetia.gondwana.models.BaseModel;
import com.quavetia.gondwana.models.UserModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quavetia.gondwana.connect.APIUtils.*;

public class ResponseParser {
    /**
     * Parses the response of the user login command into a UserModel.
     *
     * @param response response object received, may be null.
     * @return UserModel filled from the response, empty if it is null.
     */

    public static UserModel parseLoginResponse(Object response){
        UserModel model = new UserModel();

        if(response == null){
            return model;
        }

        try {
            JSONObject json = new JSONObject(response.toString());
            model.setResponseCode(json.optString(RESP_CODE));
            model.setResponseMsg(json.optString(RESP_TXT));
            model.setUserId(json.optString(KEY_UID));
            model.setEmail(json.optString(KEY_EMAIL));
            model.setPhoneNo(json.optString(KEY_PHONE));
            // Uri.decode undoes percent-encoding, so an image URL sent with %2F escapes is stored
            // with plain slashes.
            model.setPhoto(Uri.decode(json.optString(KEY_IMAGE)));
            model.setToken(json.optString(KEY_TOKEN));
            model.setName(json.optString(KEY_NAME));
            // Unlike the optString calls, getBoolean throws when status is missing or can't be
            // read as a boolean; the catch then skips the setCity call after it, so city keeps the
            // model's default.
            model.setActive(json.getBoolean(KEY_STATUS));
            model.setCity(json.optString(KEY_CITY));

        } catch (JSONException e){
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Map keys are the same constants as in the JSON, and status is stored as text, so an active
     * flag of true becomes the string true.
     */
    public static HashMap<String, String> parseUserHashMap(Object response){
        HashMap<String, String> map = new HashMap<>();
        UserModel userModel = parseLoginResponse(response);

        map.put(KEY_UID, userModel.getUserId());
        map.put(KEY_NAME, userModel.getName());
        map.put(KEY_EMAIL, userModel.getEmail());
        map.put(KEY_PHONE, userModel.getPhoneNo());
        map.put(KEY_IMAGE, userModel.getPhoto());
        map.put(KEY_TOKEN, userModel.getToken());
        map.put(KEY_CITY, userModel.getCity());
        map.put(KEY_STATUS, String.valueOf(userModel.getActive()));

        return map;
    }

    /**
     * Only the response code and message are read; the other UserModel fields stay at their
     * defaults.
     */
    public static UserModel parseUpdateAccountResponse(Object response) {
        UserModel model = new UserModel();

        if (response == null) {
            return model;
        }

        try {
            JSONObject json = new JSONObject(response.toString());
            String responseCode = json.optString(RESP_CODE);
            String responseMsg = json.optString(RESP_TXT);
            model.setResponseCode(responseCode);
            model.setResponseMsg(responseMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Reads the same way as parseUpdateAccountResponse: only the code and message are set.
     */
    public static UserModel parseUpdatePasswordResponse(Object response) {
        UserModel model = new UserModel();

        if (response == null) {
            return model;
        }

        try {
            JSONObject json = new JSONObject(response.toString());
            String responseCode = json.optString(RESP_CODE);
            String responseMsg = json.optString(RESP_TXT);
            model.setResponseCode(responseCode);
            model.setResponseMsg(responseMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Catches any Exception rather than only JSONException, so a malformed reply still yields a
     * BaseModel with whatever fields were set before the failure.
     */
    public static BaseModel parseResponse(Object response)
    {
        BaseModel model = new BaseModel();

        if (response == null)
        {
            return model;
        }

        try {
            JSONObject json = new JSONObject(response.toString());

            model.setResponseCode(json.optString(RESP_CODE));
            model.setResponseMsg(json.optString(RESP_TXT));

        } catch (Exception e) {

            e.printStackTrace();
        }

        return model;
    }
}
