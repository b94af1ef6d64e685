/*
 * Evaluates $FLIGHT-A like $FLIGHT but reads the flight number from runtime.unifiedSector rather
 * than runtime.sector.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFlightAny extends ProrateVarAny{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		// Leading zeros vanish in the double, so "007" gives 7.0; non-numeric or empty text throws
		// NumberFormatException.
		double num = Double.parseDouble(runtime.unifiedSector.getFlightNo());
		setEvaluatedObject(new ProrateRuleNumber(num));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFlightAny();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FLIGHT-A");
	}
	public String toString(){
		return "$FLIGHT-A";
	}
	String traceStr(){
		return toString();
	}
}
