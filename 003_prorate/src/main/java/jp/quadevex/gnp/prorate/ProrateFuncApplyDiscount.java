/*
 * Evaluates Apply_discount: its single argument, a string or a multi-value of strings, is matched
 * against the current sector's fare basis by parseDiscount to get a discount percentage. The share
 * left after that discount then scales the sector's SPA figures when runtime.isSPA is set, or its
 * APDP figures and fixed fare discount otherwise. Following sectors that carry the matching
 * multi-sector flag get the same scaling, up to the first one that lacks it.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateFuncApplyDiscount extends ProrateFunc
{
	ProrateFuncApplyDiscount(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Apply_discount", runtime)) return null;
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		double percent = 0.0;
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		// For a multi-value, each element is copied in place, evaluated and parsed in turn; the
		// first positive discount wins, and if none is positive the last element's result stays in
		// percent.
		if(pobj.isMultival()){
			List values = ((ProrateRuleMultival)pobj).getValues();
			for(int i = 0; i < values.size(); i++){
				ProrateRuleObject pobj2 = (ProrateRuleObject)values.get(i);
				values.set(i, pobj2.copy(runtime));
				ProrateRuleObject subobj = ((ProrateRuleObject)values.get(i)).eval(runtime);
				if(subobj == null){
					setErrorObject();
					return null;
				}
				if(!subobj.isString()){
					error(ProrateAudit.ERR_ILLARG,
						  "Apply_discount:1",
						  runtime);
					return null;
				}
				// 一つでも該当すればＯＫなので、該当したらそのままにしておく
				if((percent = parseDiscount(runtime.sector.getFareBasis(), subobj)) > 0.0){
					break;
				}
			}
		}
		else {
			if(!pobj.isString()){
				error(ProrateAudit.ERR_ILLARG,
					  "Apply_discount:1",
					  runtime);
				return null;
			}
			percent = parseDiscount(runtime.sector.getFareBasis(), pobj);
		}
		// Turns the discount into the share kept: a discount of 25 gives 75, so each figure below
		// is multiplied by 0.75; a discount of 0 leaves them unchanged.
		percent = 100.0 - percent;

		// Apply Discount
		if (runtime.isSPA) {
			runtime.sector.setSpaDiscountRate((runtime.sector.getSpaDiscountRate() * percent / 100.0));
			runtime.sector.setSpaNuc(runtime.sector.getSpaNuc() * percent / 100.0);
			// following sectors carrying the same proration flag get the same discount
			if ((runtime.sector.getProrationType() & ProrateAudit.PRT_MULSPA) != 0) {
				// Walks forward from the next sector and stops at the first one without
				// PRT_MULSPA, so only the contiguous run after the current sector is touched.
				for (int i = runtime.sectorIndex  + 1; i < runtime.fcomp.getSectors().length; i++) {
					 ProrateSector sector = runtime.fcomp.getSectors()[i];
					 if ((sector.getProrationType() & ProrateAudit.PRT_MULSPA) == 0) {
						 break;
					 }
					 sector.setSpaDiscountRate((sector.getSpaDiscountRate() * percent / 100.0));
					 sector.setSpaNuc(sector.getSpaNuc() * percent / 100.0);
				}
			}
		} else {
			runtime.sector.setApdpDiscountRate((runtime.sector.getApdpDiscountRate() * percent / 100.0));
			runtime.sector.setApdpNuc(runtime.sector.getApdpNuc() * percent / 100.0);
			runtime.sector.setFixedFareDiscount(runtime.sector.getFixedFareDiscount() * percent / 100.0);
			// following sectors carrying the same proration flag get the same discount
			if ((runtime.sector.getProrationType() & ProrateAudit.PRT_MULAPDP) != 0) {
				// Same walk keyed on PRT_MULAPDP; these sectors get their rate and NUC scaled but
				// not their fixed fare discount.
				for (int i = runtime.sectorIndex  + 1; i < runtime.fcomp.getSectors().length; i++) {
					 ProrateSector sector = runtime.fcomp.getSectors()[i];
					 if ((sector.getProrationType() & ProrateAudit.PRT_MULAPDP) == 0) {
						 break;
					 }
					 sector.setApdpDiscountRate((sector.getApdpDiscountRate() * percent / 100.0));
					 sector.setApdpNuc(sector.getApdpNuc() * percent / 100.0);
				}
			}
		}
		setEvaluatedObject(new ProrateRuleBool(true));
		return pobj;
	}
	double parseDiscount(String fareBasis, ProrateRuleObject pobj) {
		// fare_basisからdiscount_codeに合致する文字列を検索する。
		// 合致するものがあれば割引を指定する。半角数字で0-100を指定する。
		// 合致するものが無ければ0%とする。
		String code = ((ProrateRuleString)pobj).getValue();
		String str = null;
		int i;

		// With a leading ^ the rest of the code must be a prefix of fareBasis with at least one
		// more character after it, and that remainder is parsed: ^YE on YE30 checks YE, then
		// parses 30.
		if(code.substring(0,1).equals("^")){
				// ^以降の文字と一致しているかcheckする。
			if(!(fareBasis.length() >= (code.length()+1) && 
			     fareBasis.substring(0,code.length()-1).equals(code.substring(1)))){
					return 0.0;
			}
				// discount部分になっている筈
			
			str = fareBasis.substring(code.length() - 1);
			// A remainder that is not a number makes Double.parseDouble throw
			// NumberFormatException, which eval passes on.
			return Double.parseDouble(str);
			
		}else{
		
			// 複数のコードが存在する場合のループ
			for(i = fareBasis.indexOf(code); i >= 0; i = fareBasis.indexOf(code, i+1)){
				// substringの事前チェック
				if(!(fareBasis.length() >= (code.length()+i) && 
				     fareBasis.substring(i, i+code.length()).equals(code))){
					continue;
				}
			
				// Without ^, occurrences are tried left to right: CH on YCH50 is found at index 1,
				// and the remainder 50 is parsed and returned.
				double discount = 0.0;
			
				// discountを数値化
				str = fareBasis.substring(code.length() + i);
				if(str.length() == 0) return 0.0;
				if(!(str.charAt(0) >= '0' && str.charAt(0) <= '9')){
					// A non-digit after the code looks up the code's first two characters in
					// discount_code: a hit returns 0.0, and a miss moves on to the next
					// occurrence.
					str = code.substring(0,2);
					int j;
					for(j = 0; j < discount_code.length; j++){
						if(str.equals(discount_code[j])) break;
					}
					if(j == discount_code.length) continue;
				}
				else {
					discount = Double.parseDouble(str);
					if(discount == 100.0) discount = 0.0;
				}
				return discount;
			}
		}

		return 0.0;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncApplyDiscount(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Apply_discount(");
		super.dump();
	}
	public String operatorString() {
		return "Apply_discount";
	}
}
