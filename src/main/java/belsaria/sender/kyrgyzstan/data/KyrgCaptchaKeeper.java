/*
 * Supplies the base captcha keeper with one captcha helper per Kyrgyz operator and a captcha array
 * of the same length.
 */
package belsaria.sender.kyrgyzstan.data;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.data.ACaptchaKeeper;
import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.oper.ACaptchaUtils;
import belsaria.sender.kyrgyzstan.oper.kg.beeline.BeeLineKgCaptchaUtils;
import belsaria.sender.kyrgyzstan.oper.kg.megacom.MegacomKgCaptchaUtils;
import belsaria.sender.kyrgyzstan.oper.kg.o.OKgCaptchaUtils;

public class KyrgCaptchaKeeper extends ACaptchaKeeper{
	
	public KyrgCaptchaKeeper(AMainActivity activity) {
		super(activity);
	}

	@Override
	protected void init(AMainActivity activity) {
		// Helper order matches the OPERATOR indices in ASenderKg: 0 is Beeline, 1 is Megacom and 2
		// is O.
		captchaUtils = new ACaptchaUtils[]{
				new BeeLineKgCaptchaUtils(activity),
				new MegacomKgCaptchaUtils(activity),
				new OKgCaptchaUtils(activity)
		};
		// The length 3 equals the number of helpers above, and every entry starts as null.
		captchas = new Captcha[3];
	}	
}
