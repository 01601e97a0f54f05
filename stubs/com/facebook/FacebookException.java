// Stand-in for the social and sign-in service's SDK (not rebuilt): its error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
