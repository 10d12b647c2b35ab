/*
 * Overrides AMainActivity hooks with the Kyrgyzstan-specific pieces: helper objects, the country
 * code label and captcha keeper, the thread that sends an SMS, operator auto-selection from the
 * typed number, and analytics setup. Operator selection casts defaultOperatorUtils, so it depends
 * on initAppRealizationSpecific having stored a KyrgDefaultOperatorUtils first.
 */
package belsaria.sender.kyrgyzstan.activity;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.kyrgyzstan.R;
import belsaria.sender.kyrgyzstan.data.KyrgCaptchaKeeper;
import belsaria.sender.kyrgyzstan.oper.kg.KyrgSendSMSTask;
import belsaria.sender.kyrgyzstan.utils.KyrgAppRealizationUtils;
import belsaria.sender.kyrgyzstan.utils.KyrgDefaultOperatorUtils;

public class KyrgyzstanMainActivity extends AMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAppRealizationSpecific() {
        appRealizationUtils = new KyrgAppRealizationUtils(getContext());
        defaultOperatorUtils = new KyrgDefaultOperatorUtils();
        numberPrefix.setText(R.string.country_code);
        captchaKeeper = new KyrgCaptchaKeeper(getContext());
    }

    @Override
    protected void runSendSMSTaskThread(Integer operatorIndex, String operatorCode, String number, String sms) {
        // Starts a new background thread for each send; the task gets the current captcha value
        // along with the operator, number and text.
        KyrgSendSMSTask kyrgyzstanSendSMSTask = new KyrgSendSMSTask(operatorIndex, operatorCode, number, sms, getContext(), captcha);
        Thread kyrgyzstanSendSmsThread = new Thread(kyrgyzstanSendSMSTask);
        kyrgyzstanSendSmsThread.start();
    }

    @Override
    protected void setSelectedOperatorInAutoCaseCountrySpecificOperator() {
        // An empty number leaves the selection unchanged. Otherwise the number's first digit and
        // the selected code are parsed as integers, so a number starting 7 gives firstDigit 7;
        // both strings must be digits for Integer.valueOf.
        String number = numberField.getText().toString();
        if (number.length() != 0) {
            Integer firstDigit = Integer.valueOf(number.substring(0, 1));
            Integer operatorCode = Integer.valueOf(operatorCodes.getSelectedItem().toString());
            setSelectedOperatorInAutoCase(((KyrgDefaultOperatorUtils) defaultOperatorUtils).whichOperator(operatorCode, firstDigit));
        }
    }

    @Override
    protected void initGoogleAnalyticsTrackers() {
        // Any exception during tracker setup is discarded, so easyTracker and tracker may stay
        // unset.
        try {
            easyTracker = EasyTracker.getInstance(this);

            tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
            GoogleAnalytics.getInstance(this).setDefaultTracker(tracker);
        } catch (Exception ignore) {

        }
    }
}
