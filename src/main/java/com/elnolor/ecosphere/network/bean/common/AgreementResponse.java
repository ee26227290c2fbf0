package com.elnolor.ecosphere.network.bean.common;

import java.io.Serializable;

/**
 * One agreement of common/checkAgreement; type is "PRIVACY_POLICY" or "USER_PROTOCOL".
 */
public class AgreementResponse implements Serializable {
    private String id;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
