/*
 * Builds the concrete sender for a send task from the operator index: 0 gives a BeeLineKgSender, 1
 * a MegacomKgSender and 2 an OKgSender, each built with the task's context.
 */
package belsaria.sender.kyrgyzstan.oper.kg;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.oper.x.ASendSMSTask;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg.OPERATOR;
import belsaria.sender.kyrgyzstan.oper.kg.beeline.BeeLineKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.megacom.MegacomKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.o.OKgSender;

public class KyrgSendSMSTask extends ASendSMSTask{

	public KyrgSendSMSTask(Integer operatorIndex, String operatorCode,
						   String telNumber, String smsText, AMainActivity activity, Captcha captcha) {
		super(operatorIndex, operatorCode, telNumber, smsText, activity, captcha);
	}

	@Override
	protected void init(Integer operatorIndex) {
		// Any other index, null included, matches no branch and leaves sender untouched.
		if(OPERATOR.BEELINE_KG.equalsByIndex(operatorIndex)) sender = new BeeLineKgSender(context);
		else if(OPERATOR.MEGACOM_KG.equalsByIndex(operatorIndex)) sender = new MegacomKgSender(context);
		else if(OPERATOR.O_KG.equalsByIndex(operatorIndex)) sender = new OKgSender(context);
	}	
	
}
