// Stand-in for the LINE SDK's LineApiClient (com.linecorp.linesdk.api), which no registry serves: a plain sign-in service stand-in.
package com.linecorp.linesdk.api;

public class LineApiClient {

    /** Signs out of LINE. The stand-in holds no LINE session, so there is nothing to end. */
    public void logout() {
    }
}
