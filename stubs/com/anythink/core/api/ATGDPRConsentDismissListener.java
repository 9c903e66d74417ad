// Stand-in for the AnyThink (TopOn) ad SDK: called when the GDPR consent dialog is closed.
package com.anythink.core.api;

public interface ATGDPRConsentDismissListener {
    void onDismiss(ConsentDismissInfo consentDismissInfo);

    class ConsentDismissInfo {
    }
}
