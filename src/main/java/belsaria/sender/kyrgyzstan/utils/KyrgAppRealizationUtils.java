/*
 * Maps an operator id to a sender for one of three Kyrgyz operators. Each call builds a new sender
 * from the stored context, and ids matching none of the three fall back to the base class default.
 */
package belsaria.sender.kyrgyzstan.utils;

import android.content.Context;

import belsaria.sender.freesmsmainapp.oper.x.IOperatorProperties;
import belsaria.sender.freesmsmainapp.utils.AAppRealizationUtils;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg;
import belsaria.sender.kyrgyzstan.oper.kg.beeline.BeeLineKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.megacom.MegacomKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.o.OKgSender;

public class KyrgAppRealizationUtils extends AAppRealizationUtils {

	private Context context;

	public KyrgAppRealizationUtils(Context context) {
		this.context = context;
	}

	@Override
	public IOperatorProperties getOperatorProperties(Integer opId) {
		// Ids are compared by enum index, so the id must match that enum's ordering.
		IOperatorProperties operator = null;
		if (ASenderKg.OPERATOR.BEELINE_KG.equalsByIndex(opId)) {
			operator = new BeeLineKgSender(context);
		} else if (ASenderKg.OPERATOR.MEGACOM_KG.equalsByIndex(opId)) {
			operator = new MegacomKgSender(context);
		} else if (ASenderKg.OPERATOR.O_KG.equalsByIndex(opId)) {
			operator = new OKgSender(context);
		} else {
			operator = super.getDefaultOperatorProperties();
		}
		return operator;
	}
}
