package belsaria.sender.freesmsmainapp.oper.x;

import android.app.Activity;

/**
 * What the main screen asks of an operator: its name and the screens that analytics reports.
 */
public interface IOperatorProperties {

    String getOperatorName(int operatorIndex);

    /**
     * These activities only name screens for analytics.
     */
    Activity getGetCaptchaActivity();

    Activity getSendResultOk();

    Activity getSendResultFail();
}
