/*
 * Base for an operator's page parser: analyzeResponse reads a send's response and records
 * isSuccessfully, then constructResult turns that into the user's message. getCaptchaUrlAndDeText
 * reads the form page for ACaptchaUtils. The connectivity helpers fill a SendExecutionResult
 * directly.
 */
package belsaria.sender.freesmsmainapp.oper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

import belsaria.sender.freesmsmainapp.R;
import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;

/**
 * Reads an operator's pages: the result of a send and the captcha of the form.
 */
public abstract class AUtils {

    protected Context context;
    /**
     * Set by analyzeResponse; null when the page did not tell.
     */
    protected Boolean isSuccessfully;

    public Boolean isSuccessfully() { return isSuccessfully; }

    public abstract String analyzeResponse(InputStream inputStream, Boolean isRedirected) throws IOException;

    public abstract Captcha getCaptchaUrlAndDeText(InputStream inputStream) throws IOException;

    protected String removeTags(String text) {
        // Drops everything from < to the next >, then trims: " <b>Sent</b> " gives "Sent".
        return text.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * The user's message: sent, not sent or unknown after isSuccessfully, then extraInfo.
     */
    protected String constructResult(String extraInfo) {
        // isSuccessfully false with extraInfo "Limit" gives the fail text, a newline, then
        // "Limit"; a null or empty extraInfo adds nothing.
        String result = isSuccessfully == null ? unknownResult()
                : getResource(isSuccessfully ? R.string.message_send_result_ok : R.string.message_send_result_fail);
        if (extraInfo != null && extraInfo.length() != 0) result += "\n" + extraInfo;
        return result;
    }

    protected String unknownResult() {
        return getResource(R.string.message_send_result_unknown);
    }

    protected String getResource(int id) {
        return context.getResources().getString(id);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a known network that
        // is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void inCaseOfNoInternetConnection(SendExecutionResult result) {
        result.setMessage(getResource(R.string.no_internet_connection));
        // A false success makes ASendSMSTask skip counting and saving, and onSendResult report a
        // failure.
        result.setIsSuccessfully(false);
    }
}
