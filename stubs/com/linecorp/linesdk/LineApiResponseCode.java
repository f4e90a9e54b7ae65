// Stand-in for the LINE SDK's LineApiResponseCode (com.linecorp.linesdk), which no registry serves:
// how a LINE login ended.
package com.linecorp.linesdk;

/**
 * Lacks AUTHENTICATION_AGENT_ERROR, which the LINE SDK's LineApiResponseCode defines.
 */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
