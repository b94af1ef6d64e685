/*
 * Evaluates $DEST from the last entry of runtime.audit's sectors. The two-code multi-value needs
 * both codes non-empty and different; otherwise only the destination code is returned. Either
 * result is also saved with setEvaluatedObject.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * 旅程最終区間の到着地。都市コードと空港コードが異なる場合は両方を持つ複数値となる。
 */
class ProrateVarDest extends ProrateVar {

	
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		// An empty sector array makes this -1, and the index on the next line throws.
		final int endS = runtime.audit.getSectors().length - 1;
		ProrateSector sector = runtime.audit.getSectors()[endS];
		
		if (!sector.getDestCode().equals(sector.getDestAirport()) &&
			!sector.getDestCode().equals("") &&
			!sector.getDestAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(sector.getDestCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(sector.getDestAirport());
			values.add(port);
			ret = new ProrateRuleMultival(values);
		}
		else {
			ret = new ProrateRuleString(sector.getDestCode());
		}
		setEvaluatedObject(ret);
		return ret;
	}
	
	public ProrateRuleObject copy(ProrateRuntime runtime){
		// A copy returns itself; an original yields one new instance flagged isCopied.
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarDest();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$DEST");
	}
	public String toString(){
		return "$DEST";
	}
	String traceStr(){
		return toString();
	}
}
