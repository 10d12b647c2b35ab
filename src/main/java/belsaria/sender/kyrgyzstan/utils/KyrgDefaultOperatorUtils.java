/*
 * Picks an operator from its dialing code: 77, 55 and 70 map to the three operator constants, and
 * any other code returns null.
 */
package belsaria.sender.kyrgyzstan.utils;

import belsaria.sender.freesmsmainapp.oper.x.Operatorable;
import belsaria.sender.freesmsmainapp.utils.IDefaultOperatorUtils;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg;

public class KyrgDefaultOperatorUtils implements IDefaultOperatorUtils {

	@Override
	@Deprecated
	public Operatorable whichOperator(Object obj) {
		// obj must be an Object[] holding two Integers. Any other shape throws a
		// ClassCastException, and a null element fails on unboxing.
		final Object[] objs = (Object[]) obj;
		return whichOperator((Integer)objs[0], (Integer)objs[1]);
	}
	
	/**
	 * firstDigitPhone is accepted but never consulted.
	 */
	public ASenderKg.OPERATOR whichOperator(int operatorCode, int firstDigitPhone) {
		
		if (operatorCode == 77) {
			return ASenderKg.OPERATOR.BEELINE_KG;
		} else if (operatorCode == 55) {
			return ASenderKg.OPERATOR.MEGACOM_KG;
		} else if (operatorCode == 70) {
			return ASenderKg.OPERATOR.O_KG;
		} else {
			return null;
		}
	}

}
