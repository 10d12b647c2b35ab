package belsaria.sender.freesmsmainapp.data;

/**
 * The outcome of one send: the message for the user and whether it went (null when unknown).
 */
public class SendExecutionResult {

    private String message;
    /**
     * Three states: true, false, or null when the page did not tell.
     */
    private Boolean isSuccessfully;
    private boolean isExceptional;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Boolean getIsSuccessfully() { return isSuccessfully; }
    public void setIsSuccessfully(Boolean isSuccessfully) { this.isSuccessfully = isSuccessfully; }
    public void setIsExceptional(boolean isExceptional) { this.isExceptional = isExceptional; }
}
