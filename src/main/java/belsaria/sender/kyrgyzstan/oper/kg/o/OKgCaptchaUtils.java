/*
 * Supplies the shared captcha base class with this operator's sender: a new OKgSender for the held
 * activity on each getSender call.
 */
package belsaria.sender.kyrgyzstan.oper.kg.o;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.oper.ACaptchaUtils;
import belsaria.sender.freesmsmainapp.oper.ASender;

public class OKgCaptchaUtils extends ACaptchaUtils {

	public OKgCaptchaUtils(AMainActivity activity) {
		super(activity);
	}

	@Override
	protected ASender getSender() {
		return new OKgSender(activity);
	}
}
