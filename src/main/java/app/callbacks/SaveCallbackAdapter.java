/*
 * A ContactSaveCallback that only carries the account; ContactSaveListener casts back to this type
 * to reach that account.
 */
package app.callbacks;

import com.quavetia.gondwana.activities.UserAccount;

public class SaveCallbackAdapter implements UserAccount.ContactSaveCallback {
    public final UserAccount account;

    public SaveCallbackAdapter(UserAccount account) {
        this.account = account;
    }
}
