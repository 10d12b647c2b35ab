/*
 * Runs one send on whatever thread runs it. The sender set by the subclass's init posts the form,
 * and only a send that reports true is counted and saved to the local store under the full number.
 * A captcha's use is counted whenever it had an image, sent or not. The result goes to
 * onSendResult on the UI thread.
 */
package belsaria.sender.freesmsmainapp.oper.x;

import belsaria.sender.freesmsmainapp.R;
import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.dao.db.by.stats.StatisticsDAO;
import belsaria.sender.freesmsmainapp.dao.sms.local.DBUtilsLocal;
import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;
import belsaria.sender.freesmsmainapp.oper.ASender;

/**
 * Sends one SMS off the UI thread, counts it and hands the result to the activity.
 */
public abstract class ASendSMSTask implements Runnable {

    protected Integer operatorIndex;
    protected String operatorCode;
    protected String telNumber;
    protected String smsText;
    protected AMainActivity context;
    protected Captcha captcha;
    protected ASender sender;

    public ASendSMSTask(Integer operatorIndex, String operatorCode, String telNumber, String smsText,
                        AMainActivity activity, Captcha captcha) {
        this.operatorIndex = operatorIndex;
        this.operatorCode = operatorCode;
        this.telNumber = telNumber;
        this.smsText = smsText;
        this.context = activity;
        this.captcha = captcha;
        // init runs last, after the fields are set, so it can read them; it must set sender or run
        // fails.
        init(operatorIndex);
    }

    /**
     * Sets sender.
     */
    protected abstract void init(Integer operatorIndex);

    @Override
    public void run() {
        // Makes the network request, so run belongs off the UI thread.
        final SendExecutionResult result = sender.sendSms(operatorCode, telNumber, smsText, captcha);
        boolean sent = Boolean.TRUE.equals(result.getIsSuccessfully());
        if (sent) {
            StatisticsDAO.getInstance(context).incrementSmsCounter(operatorIndex);
            // The stored address joins the country code resource, the operator code and the
            // number: "1", "23" and "4567" give "1234567".
            new DBUtilsLocal(context).addSms(context.getString(R.string.country_code) + operatorCode + telNumber,
                    smsText, System.currentTimeMillis());
        }
        // Only captchas that had an image are counted, together with whether the send went.
        if (captcha != null && captcha.getBitmap() != null) {
            StatisticsDAO.getInstance(context).incrementCaptchasCounter(operatorIndex, sent);
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.onSendResult(operatorIndex, result);
            }
        });
    }
}
