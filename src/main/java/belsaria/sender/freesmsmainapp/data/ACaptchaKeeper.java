package belsaria.sender.freesmsmainapp.data;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.oper.ACaptchaUtils;

/**
 * One captcha slot per operator index; a captcha is good for one send.
 */
public abstract class ACaptchaKeeper {

    /**
     * Both arrays are indexed by operator index; init must size them to the operator count.
     */
    protected ACaptchaUtils[] captchaUtils;
    protected Captcha[] captchas;

    public ACaptchaKeeper(AMainActivity activity) {
        init(activity);
    }

    protected abstract void init(AMainActivity activity);

    /**
     * Loads the captcha over the network when the slot is empty: not for the UI thread. One load
     * at a time, so that a second call for the same operator gets the same captcha.
     */
    public synchronized Captcha getCaptcha(Integer operatorIndex) throws Exception {
        if (captchas[operatorIndex] == null) {
            // A failed load throws and leaves the slot empty, so the next call tries again.
            captchas[operatorIndex] = captchaUtils[operatorIndex].loadCaptcha();
        }
        return captchas[operatorIndex];
    }

    public void captchaSent(Integer operatorIndex) {
        // The next getCaptcha loads a fresh captcha.
        captchas[operatorIndex] = null;
    }
}
