/*
 * Evaluates $F-BASIS to the first letter of the current sector's fare basis. That letter is
 * stepped down a cabin when not SPA and the class difference index is positive. The full basis is
 * kept in the result's fareBasis field.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFBasis extends ProrateVarSector{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		// An empty basis is returned as is, so charAt(0) below never sees an empty string.
		if (runtime.sector.getFareBasis().equals("")){
			ret = new ProrateRuleString(runtime.sector.getFareBasis());
		}
		else {
			if (!runtime.isSPA && runtime.sector.getClassDiffIndex() > 0){
				char classChar = runtime.sector.getFareBasis().charAt(0);
				if (Y_classes.indexOf(classChar) >= 0) { // Y
					ret = new ProrateRuleString("Y");
				}
				else if (C_classes.indexOf(classChar) >= 0) { // C to Y
					ret = new ProrateRuleString("Y");
				}
				else if (F_classes.indexOf(classChar) >= 0) {
					ret = new ProrateRuleString("C");
				}
				else {
					// A first letter in none of the three class lists yields the empty string.
					ret = new ProrateRuleString("");
				}
			}
			else {
				ret = new ProrateRuleString(runtime.sector.getFareBasis().substring(0,1));
			}
		}
		((ProrateRuleString)ret).fareBasis = runtime.sector.getFareBasis();
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFBasis();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$F-BASIS");
	}
	public String toString(){
		return "$F-BASIS";
	}
	String traceStr(){
		return toString();
	}
}
