/*
 * Holds the string constants for the app's backend API: the base URL, command names, JSON request
 * keys, response field names and a message for when the device is offline.
 */
package com.quavetia.gondwana.connect;

public class APIUtils {
    /**
     * Communicator posts every request to this one URL, so whatever tells calls apart has to
     * travel in the request's parameters rather than in the path.
     */
    public static final String BASE_URL = "https://api.bookshare.example/";
    public static final String COMMAND = "command";
    /**
     * The success code is kept as a string, so compare it with equals against the response code,
     * which ResponseParser also reads as a string.
     */
    public static final String CODE_200 = "200";
    public static final String NO_INTERNET = "Check that you're connected to the Internet!";

    //commands
    public static final String CMD_SIGN_IN = "user-login";
    /**
     * Each CMD_ value names one backend action, from sign-in and password handling to creating,
     * loading, updating and deleting books and rooms.
     */
    public static final String CMD_SIGN_UP = "user-signup";
    public static final String CMD_USER_DATA = "user-data";
    public static final String CMD_RESET_PASSWORD = "reset-password";
    public static final String CMD_NEW_PASSWORD= "renew-password";
    public static final String CMD_UPDATE_PASSWORD = "update-password";
    public static final String CMD_USER_CONTACT = "user-contact";
    public static final String CMD_USER_UPDATE = "user-update";
    public static final String CMD_USER_BOOK= "user-books";
    public static final String CMD_DELETE_BOOK= "delete-book";
    public static final String CMD_UPDATE_BOOK= "update-book";
    public static final String CMD_USER_ROOM= "user-rooms";
    public static final String CMD_DELETE_ROOM= "delete-room";
    public static final String CMD_LOAD_ROOM= "load-rooms";
    public static final String CMD_LOAD_BOOK= "load-books";
    public static final String CMD_ADD_BOOK= "add-book";
    public static final String CMD_ADD_ROOM= "add-room";
    public static final String CMD_UPDATE_ROOM= "update-room";

    public static final String USER = "user";

    //json keys
    public static final String KEY_CITY = "city";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASS = "password";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_STATUS = "status";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_TOKEN = "token";
    /**
     * profileArray below lists six of these keys, starting with KEY_UID; city, status, thumb and
     * password are left out.
     */
    public static final String KEY_UID = "uid";

    /**
     * Keys of the user profile fields.
     */
    public static final String[] profileArray = new String[]{
            KEY_UID,
            KEY_TOKEN,
            KEY_NAME,
            KEY_EMAIL,
            KEY_PHONE,
            KEY_IMAGE,
    };

    /*  Json response attributes  */
    public static final String RESP_CODE = "id";
    /**
     * Together with RESP_CODE above, these name the response fields that ResponseParser reads: the
     * code comes from the key id and the message from txt.
     */
    public static final String RESP_TXT = "txt";

    /**
     * Separate feed address; Communicator posts only to BASE_URL, never to this one.
     */
    public static final String NEWS_URL = "https://www.blogger.com/feeds/YOUR_BLOG_ID/posts/default/";
}
