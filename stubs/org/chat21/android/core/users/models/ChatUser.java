// Stand-in for the chat SDK (org.chat21.android): the chat user model.
package org.chat21.android.core.users.models;

/**
 * Plain chat user.
 */
public class ChatUser implements IChatUser {
    private static final long serialVersionUID = 1L;

    public String id;
    public String email;
    public String fullName;
    public String profilePictureUrl;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    @Override
    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    @Override
    public String toString() {
        return "ChatUser{id='" + id + "', email='" + email + "', fullName='" + fullName
                + "', profilePictureUrl='" + profilePictureUrl + "'}";
    }
}
