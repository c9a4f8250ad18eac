// Stand-in for the chat SDK (org.chat21.android): a chat user.
package org.chat21.android.core.users.models;

import java.io.Serializable;

/**
 * A chat user: id (the sign-in uid), email, full name and picture.
 */
public interface IChatUser extends Serializable {
    String getId();

    void setId(String id);

    String getEmail();

    void setEmail(String email);

    String getFullName();

    void setFullName(String fullName);

    String getProfilePictureUrl();

    void setProfilePictureUrl(String profilePictureUrl);
}
