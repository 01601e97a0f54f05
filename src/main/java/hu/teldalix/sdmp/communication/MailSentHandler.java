/*
 * Callbacks reporting whether an email send succeeded or failed.
 */
package hu.teldalix.sdmp.communication;

public abstract class MailSentHandler {
    public abstract void onSuccess();
    public abstract void onError();
}
