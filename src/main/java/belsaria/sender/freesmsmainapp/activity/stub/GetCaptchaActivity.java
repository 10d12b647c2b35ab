package belsaria.sender.freesmsmainapp.activity.stub;

import android.app.Activity;

/**
 * The "captcha shown" screen as analytics reports it; never started.
 */
public class GetCaptchaActivity extends Activity {
}
