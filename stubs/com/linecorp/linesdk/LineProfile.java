// Stand-in for the LINE SDK's LineProfile (com.linecorp.linesdk): the signed-in user's profile.
package com.linecorp.linesdk;

/**
 * Has no picture URL, unlike the LINE SDK's LineProfile, which also offers getPictureUrl next to
 * the user ID, display name and status message.
 */
public class LineProfile {
    private final String userId;
    private final String displayName;
    private final String statusMessage;

    public LineProfile(String userId, String displayName, String statusMessage) {
        this.userId = userId;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
