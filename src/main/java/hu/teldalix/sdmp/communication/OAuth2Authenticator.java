/*
 * Sends one plain-text email over SMTP with the device's first Google account and an OAuth2 token.
 * The constructor picks the account and requests a mail-scoped token. OnTokenAcquired stores that
 * token and starts SendMailTask, which calls sendMail in the background with the subject, body and
 * recipient saved at construction. sendMail connects through connectToSmtp, which also replaces
 * the static session the message is then built on. Failures end in handler.onError and success in
 * handler.onSuccess.
 */
package hu.teldalix.sdmp.communication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

public class OAuth2Authenticator {

    /**
     * Static, so it is shared by all instances; connectToSmtp reassigns it on each connection and
     * sendMail builds its message from it right after.
     */
    private static Session mSession;

    private AccountManager mAccountManager;
    private Activity mActivity;
    private Account mAccount = null;
    private String mToken;
    private String recipient;
    private String subject;
    private String message;
    private MailSentHandler handler;

    public OAuth2Authenticator(
        Activity activity, 
        String recipient, 
        String subject, 
        String message, 
        MailSentHandler handler) 
    {
        // save params
        this.mActivity = activity;
        this.recipient = recipient;
        this.subject = subject;
        this.message = message;
        this.handler = handler;
        // find the first Google account
        mAccountManager = AccountManager.get(mActivity);
        Account[] accounts = mAccountManager.getAccounts();
        for (Account account : accounts) {
            // Only the first account of Google type is used; any others are ignored.
            if (account.type.equals("com.google")) {
                mAccount = account;
                break;
            }
        }
        if (mAccount != null) {
            String scope = "oauth2:https://mail.google.com/";
            // The activity is passed so the account manager can prompt the user; with a null
            // handler the callback runs on the main thread.
            mAccountManager.getAuthToken(
                mAccount, scope, null, mActivity, new OnTokenAcquired(),
                null
            );
        } else {
            // Reported synchronously, before the constructor returns, and no token is requested.
            handler.onError();
        }
    }

    private SMTPTransport connectToSmtp(
        String host, 
        int port, 
        String userEmail, 
        String oauthToken, 
        boolean debug) throws Exception 
    {
        Properties props = new Properties();
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        // Authentication is sent by hand with issueCommand after connecting, not through SASL.
        props.put("mail.smtp.sasl.enable", "false");
        mSession = Session.getInstance(props);
        mSession.setDebug(debug);
        final URLName unusedUrlName = null;
        SMTPTransport transport = new SMTPTransport(mSession, unusedUrlName);
        // If the password is non-null, SMTP tries to do AUTH LOGIN.
        final String emptyPassword = null;
        transport.connect(host, port, userEmail, emptyPassword);
        byte[] response = String.format("", userEmail,
            oauthToken).getBytes();
        response = BASE64EncoderStream.encode(response);
        String token = "" + new String(response);
        // issueCommand throws unless the server answers 235, the SMTP code for accepted
        // authentication, so a rejected token reaches sendMail as an exception.
        transport.issueCommand(token, 235);
        return transport;
    }

    /**
     * Parameters shadow the fields of the same names; inside, message is the MimeMessage and the
     * body comes from the body argument.
     */
    public synchronized void sendMail(
        String subject, 
        String body, 
        String user, 
        String oauthToken,
        String recipients) 
    {
        try {
            SMTPTransport smtpTransport =
                connectToSmtp("", 587, user, oauthToken, false);

            MimeMessage message = new MimeMessage(mSession);
            DataHandler dataHandler =
                new DataHandler(new ByteArrayDataSource(body.getBytes(),
                    "text/plain"));
            message.setSender(new InternetAddress(user));
            message.setSubject(subject);
            message.setDataHandler(dataHandler);
            // A comma past index 0 parses the string as an address list; a single address, or a
            // string starting with a comma, takes the single-recipient path.
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO,
                    new InternetAddress(recipients));
            smtpTransport.sendMessage(message, message.getAllRecipients());
            // When called from SendMailTask, both callbacks here fire on its background thread.
            this.handler.onSuccess();
        } catch (Exception e) {
            this.handler.onError();
            System.out.println("sendMail " + e.getMessage());
        }
    }

    /**
     * Moves network work off the main thread, where the token callback runs.
     */
    private class SendMailTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            try {
                sendMail(
                    subject,
                    message, 
                    mAccount.name, 
                    mToken,
                    recipient);
            } catch (Exception e) {
            	// Covers failures outside sendMail, which catches its own exceptions.
            	OAuth2Authenticator.this.handler.onError();
                System.out.println("SendMailTask error:" + e.getMessage());
            }
            return null;
        }
    }

    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();

                mToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                // Sending starts only after the token is stored, since SendMailTask reads mToken.
                new SendMailTask().execute();
            } catch (Exception e) {
            	// Reached when the token request fails or is cancelled; no mail task is started.
            	OAuth2Authenticator.this.handler.onError();
            }
        }
    }
}
