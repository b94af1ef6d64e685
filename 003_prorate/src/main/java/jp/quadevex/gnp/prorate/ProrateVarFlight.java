/*
 * Evaluates $FLIGHT to the current sector's flight number as a ProrateRuleNumber, stored via
 * setEvaluatedObject.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFlight extends ProrateVarSector{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		// Parsing to double turns "0123" into 123.0; non-numeric text throws
		// NumberFormatException.
		double num = Double.parseDouble(runtime.sector.getFlightNo());
		setEvaluatedObject(new ProrateRuleNumber(num));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFlight();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FLIGHT");
	}
	public String toString(){
		return "$FLIGHT";
	}
	String traceStr(){
		return toString();
	}
}
