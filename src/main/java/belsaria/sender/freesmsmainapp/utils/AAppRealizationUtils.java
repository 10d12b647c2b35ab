/*
 * Maps an operator index to what the app shows for that operator: its name, the activity for the
 * captcha step and the activities for a send's success and failure. Subclasses supply the lookup
 * for their country. The protected default, for ids that match nothing, gives an empty name and
 * the generic screens.
 */
package belsaria.sender.freesmsmainapp.utils;

import android.app.Activity;

import belsaria.sender.freesmsmainapp.activity.stub.GetCaptchaActivity;
import belsaria.sender.freesmsmainapp.activity.stub.SendResultActivity;
import belsaria.sender.freesmsmainapp.oper.x.IOperatorProperties;

/**
 * The country's operators, by index.
 */
public abstract class AAppRealizationUtils {

    public abstract IOperatorProperties getOperatorProperties(Integer opId);

    /**
     * For ids that match no operator: no name and the plain screens.
     */
    protected IOperatorProperties getDefaultOperatorProperties() {
        return new IOperatorProperties() {
            @Override public String getOperatorName(int operatorIndex) { return ""; }
            @Override public Activity getGetCaptchaActivity() { return new GetCaptchaActivity(); }
            // Success and failure both return a new SendResultActivity, so in the default the two
            // outcomes are the same class.
            @Override public Activity getSendResultOk() { return new SendResultActivity(); }
            @Override public Activity getSendResultFail() { return new SendResultActivity(); }
        };
    }
}
