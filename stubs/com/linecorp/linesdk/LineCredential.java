// Stand-in for the LINE SDK's LineCredential (com.linecorp.linesdk): what a login grants.
package com.linecorp.linesdk;

/**
 * Carries only the access token, unlike the LINE SDK's LineCredential, which also reports the
 * granted scopes through getScopes.
 */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
