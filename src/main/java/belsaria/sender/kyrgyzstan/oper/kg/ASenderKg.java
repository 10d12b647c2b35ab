/*
 * Base sender for the three Kyrgyz operators. It maps an integer operator index to an OPERATOR
 * constant and uses that constant's name as the operator's display name.
 */
package belsaria.sender.kyrgyzstan.oper.kg;

import android.content.Context;

import belsaria.sender.freesmsmainapp.oper.ASender;
import belsaria.sender.freesmsmainapp.oper.x.Operatorable;

public abstract class ASenderKg extends ASender {
	
	public ASenderKg(Context context) {
		super(context);
	}
	
	public static enum OPERATOR implements Operatorable{
		
		BEELINE_KG(0),
		MEGACOM_KG(1),
		O_KG(2);
		
		/**
		 * This is a linear search over the constants. It returns null when no index matches, for
		 * example for 5 or for null.
		 */
		public static OPERATOR getOperator(Integer operatorIndex){
			for (OPERATOR operator : values()) {
				if(operator.equalsByIndex(operatorIndex)) return operator;
			}
			return null;
		}
		
		private Integer index;
		private OPERATOR(Integer index){
			this.index = index;
		}
		@Override public Integer getIndex() { return index; }
		/**
		 * Integer values are compared with equals, not ==, so any boxed 0, 1 or 2 matches. A null
		 * argument gives false.
		 */
		public boolean equalsByIndex(Integer operatorIndex){ return this.index.equals(operatorIndex); }
		
	}

	@Override
	public String getOperatorName(int operatorIndex) {
		OPERATOR operator = OPERATOR.getOperator(operatorIndex);
		// An unknown index yields an empty string instead of null. A match yields the enum name,
		// so 1 gives MEGACOM_KG.
		if(operator != null) return operator.toString();
		else return "";
	}
	
}
