package belsaria.sender.freesmsmainapp.activity.stub;

import android.app.Activity;

/**
 * The "send result" screen as analytics reports it; never started.
 */
public class SendResultActivity extends Activity {
}
