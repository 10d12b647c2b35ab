/*
 * Supplies the shared captcha base class with this operator's sender: a new BeeLineKgSender for
 * the held activity on each getSender call.
 */
package belsaria.sender.kyrgyzstan.oper.kg.beeline;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.oper.ACaptchaUtils;
import belsaria.sender.freesmsmainapp.oper.ASender;

public class BeeLineKgCaptchaUtils extends ACaptchaUtils {

	public BeeLineKgCaptchaUtils(AMainActivity activity) {
		super(activity);
	}

	@Override
	protected ASender getSender() {
		return new BeeLineKgSender(activity);
	}
}
