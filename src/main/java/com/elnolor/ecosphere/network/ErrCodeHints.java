/*
 * Translates server error-code strings into localized messages from the application's resources.
 * Any code without a case yields an empty string. IntlProgressSubscriber treats that empty string
 * as "no hint" and shows its generic network message instead.
 */
package com.elnolor.ecosphere.network;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;

public class ErrCodeHints {
    /**
     * A switch on a String throws NullPointerException for a null errCode, so callers must pass a
     * non-null code. The only caller shown checks TextUtils.isEmpty first. For example, "1005"
     * gives the wrong-password text, while "0004" and "1007" both give the same expired-token
     * text.
     */
    public static String getErrorMsg(String errCode) {
        // The empty string is what comes back for an unlisted code such as "2001".
        String remindToast = "";
        switch (errCode) {
            case "0001":
                remindToast = GlobalApplication.instance().getString(R.string.processingFailed);
                break;
            case "0002":
                remindToast = GlobalApplication.instance().getString(R.string.authenticationFails);
                break;
            case "0003":
                remindToast = GlobalApplication.instance().getString(R.string.parameterError);
                break;
            case "0004":
                remindToast = GlobalApplication.instance().getString(R.string.forgot_pass_token_expired);
                break;
            case "1001":
                remindToast = GlobalApplication.instance().getString(R.string.email_occupancy);
                break;
            case "1002":
                remindToast = GlobalApplication.instance().getString(R.string.email_no_exist);
                break;
            case "1003":
                remindToast = GlobalApplication.instance().getString(R.string.inactivated);
                break;
            case "1004":
                remindToast = GlobalApplication.instance().getString(R.string.user_is_disabled);
                break;
            case "1005":
                remindToast = GlobalApplication.instance().getString(R.string.LOGIN_WRONG_PASSWORD);
                break;
            case "1006":
                remindToast = GlobalApplication.instance().getString(R.string.token_expired);
                break;
            case "1007":
                remindToast = GlobalApplication.instance().getString(R.string.forgot_pass_token_expired);
                break;
            case "1008":
                remindToast = GlobalApplication.instance().getString(R.string.enter_email);
                break;
            case "1009":
                remindToast = GlobalApplication.instance().getString(R.string.email_pass_8_20);
                break;
            // Both "1010" and the five-digit "10010" show the passwords-do-not-match text.
            case "1010":
            case "10010":
                remindToast = GlobalApplication.instance().getString(R.string.password_two_no);
                break;
            case "1011":
                remindToast = GlobalApplication.instance().getString(R.string.send_email_between_10);
                break;

        }
        return remindToast;
    }
}
