package app.shopkeeper.support.billing;

/**
 * Outcome of a billing operation: the billing service's response code (0 = OK) or one of
 * IabHelper's own negative codes, with a message. Callers concatenate it into their messages.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = (message == null || message.trim().length() == 0)
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
