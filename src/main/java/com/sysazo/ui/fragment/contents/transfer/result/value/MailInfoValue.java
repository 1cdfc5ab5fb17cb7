/*
 * Copies the address, subject and message of a mail template from JSON through JsonHelper, and
 * exposes only the message.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class MailInfoValue implements Serializable {
    private String mAddress;
    private String mTitle;
    private String mMessage;

    /**
     * Package-private, so only code in this value package can build it from JSON.
     */
    MailInfoValue(JSONObject json) {
        mAddress = JsonHelper.getString(json, "address");
        mTitle = JsonHelper.getString(json, "subject");
        mMessage = JsonHelper.getString(json, "message");
    }

    public String getMessage() {
        return mMessage;
    }
}
