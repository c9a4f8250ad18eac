/*
 * A positive-button handler for a dialog that edits one profile field. It reads the typed text,
 * dismisses the dialog and updates the field only if the value passes that field's check. Email
 * needs valid email syntax, phone needs a valid phone format, and any other field needs to pass
 * generic input validation. Invalid input is dropped without a message.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.utils.Validator;

import org.chat21.android.utils.StringUtils;

public class ValueEditDialogListener implements DialogInterface.OnClickListener {

    public final UserAccount account;
    public final EditText input;
    public final String field;

    public ValueEditDialogListener(UserAccount account, EditText input, String field) {
        this.account = account;
        this.input = input;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = this.input.getText().toString();
        dialog.dismiss();
        if (this.field.equals("email") && StringUtils.isValid(value) && StringUtils.validateEmail(value)) {
            // Firebase sends a verification message to the new address and changes the login email
            // only after the user confirms it, while the profile field is updated right away.
            this.account.currentUser.verifyBeforeUpdateEmail(value);
            this.account.updateProfileField(this.field, value);
        }else if(this.field.equalsIgnoreCase("phone") && Validator.isValidPhone(value)){
            this.account.updateProfileField(this.field, value);
        } else if (!this.field.equals("email") && !this.field.equalsIgnoreCase("phone")) {
            if (Validator.isValidInput(value)) {
                this.account.updateProfileField(this.field, value);
            }
        }
    }
}
