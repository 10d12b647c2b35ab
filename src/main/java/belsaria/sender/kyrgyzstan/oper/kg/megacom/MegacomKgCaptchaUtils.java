/*
 * Supplies the shared captcha base class with this operator's sender: a new MegacomKgSender for
 * the held activity on each getSender call.
 */
package belsaria.sender.kyrgyzstan.oper.kg.megacom;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.oper.ACaptchaUtils;
import belsaria.sender.freesmsmainapp.oper.ASender;

public class MegacomKgCaptchaUtils extends ACaptchaUtils {

	public MegacomKgCaptchaUtils(AMainActivity activity) {
		super(activity);
	}

	@Override
	protected ASender getSender() {
		return new MegacomKgSender(activity);
	}
}
