/*
 * Evaluates the argument-less Special_fare_p predicate, which is true only for the discount or
 * promotional fare types. A fare type of zero means the sector is unclassified, so it is derived
 * from the fare basis.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 スペシャルフェア 分離率適用対象判定処理
 */
class ProrateFuncSpecialFareP extends ProrateFunc {
	ProrateFuncSpecialFareP(List in_args) {
		super(in_args);
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) {
		// 前処理
		if (!checkArgnum(0, "Special_fare_p", runtime))
			return null;
		// 演算処理
		int fareType = 0;
		// The derived type is stored on the sector, so later calls for the same sector skip
		// identifyFare; a result that is still zero is derived again next time.
		if ((fareType = runtime.sector.getFareType()) == 0) {
			fareType = identifyFare(runtime.sector.getFareBasis());
			runtime.sector.setFareType( fareType );
		}
		if (fareType != FBT_DISCOUNT_FARE && fareType != FBT_PROMOTIONAL_FARE){
			setEvaluatedObject(new ProrateRuleBool(false));
			return evaluatedObject;
		}
		setEvaluatedObject(new ProrateRuleBool(true));
		return evaluatedObject;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncSpecialFareP(new Vector<ProrateRuleObject>(args));
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.print("Special_fare_p(");
		super.dump();
	}

	public String operatorString() {
		return "Special_fare_p";
	}
}
