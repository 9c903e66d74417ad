/*
 * Declares callbacks, beyond ActivityNavigator, reporting that a TelBookX was updated with a
 * result string or deleted, or that a Contact was deleted.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface ContactEditCallback extends ActivityNavigator {
    void onTelBookUpdated(TelBookX telBookX, String res);

    void onTelBookDeleted(TelBookX telBookX);

    void onContactDeleted(Contact contact);
}
