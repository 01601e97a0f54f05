package hu.teldalix.sdmp.command;

/**
 * Outcome of a processed voice command: whether it succeeded and the message logged for it.
 */
public class CommandResponse {

    private boolean success = false;

    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
