/*
 * Evaluates $F-BASIS-A to the first letter of runtime.unifiedSector's fare basis, mapped to Y or C
 * when not SPA and that sector's class difference index is positive. The unmapped full basis
 * travels in the result's fareBasis field.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFBasisAny extends ProrateVarAny{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		if (runtime.unifiedSector.getFareBasis().equals("")){
			ret = new ProrateRuleString(runtime.unifiedSector.getFareBasis());
		}
		else {
			if (!runtime.isSPA && runtime.unifiedSector.getClassDiffIndex() > 0){
				char classChar = runtime.unifiedSector.getFareBasis().charAt(0);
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
					// Unlisted letters give an empty string.
					ret = new ProrateRuleString("");
				}
			}
			else {
				// In SPA mode, or with an index of zero or below, the raw first letter is used;
				// for example, basis ABC gives A.
				ret = new ProrateRuleString(runtime.unifiedSector.getFareBasis().substring(0,1));
			}
		}
		((ProrateRuleString)ret).fareBasis = runtime.unifiedSector.getFareBasis();
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFBasisAny();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$F-BASIS-A");
	}
	public String toString(){
		return "$F-BASIS-A";
	}
	String traceStr(){
		return toString();
	}
}
