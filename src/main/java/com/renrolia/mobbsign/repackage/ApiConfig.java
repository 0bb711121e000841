package com.renrolia.mobbsign.repackage;

/**
 * Signature server configuration: base URL plus the values sent as the Authorization, ClientId
 * and user_token headers.
 */
public class ApiConfig {
    private final String baseUrl;
    private final String authorization;
    private final String clientId;
    private final String userToken;

    /**
     * All four values are kept as given, including null; nothing here checks them.
     */
    public ApiConfig(String baseUrl, String authorization, String clientId, String userToken) {
        this.baseUrl = baseUrl;
        this.authorization = authorization;
        this.clientId = clientId;
        this.userToken = userToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserToken() {
        return userToken;
    }
}
