/*
 * Evaluates $F-BASIS-ALL-A like $F-BASIS-ALL but from runtime.unifiedSector instead of
 * runtime.sector. It returns the full fare basis, with its first letter replaced by Y or C when
 * not SPA and the unified sector's class difference index is positive.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFBasisAllAny extends ProrateVarAny{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		// An empty basis passes through unchanged, which keeps charAt(0) and substring(1) off an
		// empty string.
		if (runtime.unifiedSector.getFareBasis().equals(""))
			ret = new ProrateRuleString(runtime.unifiedSector.getFareBasis());
		else
			{
				if (!runtime.isSPA && runtime.unifiedSector.getClassDiffIndex() > 0){
					char classChar = runtime.unifiedSector.getFareBasis().charAt(0);
					if (Y_classes.indexOf(classChar) >= 0) { // Y
						String retFareBasis = "Y" + runtime.unifiedSector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else if (C_classes.indexOf(classChar) >= 0) { // C to Y
						String retFareBasis = "Y" + runtime.unifiedSector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else if (F_classes.indexOf(classChar) >= 0) {
						String retFareBasis = "C" + runtime.unifiedSector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else {
						// With a positive index, a first letter in none of Y_classes, C_classes or
						// F_classes yields the empty string rather than the original basis.
						ret = new ProrateRuleString("");
					}
				}
				else {
					ret = new ProrateRuleString(runtime.unifiedSector.getFareBasis());
				}
			}
		((ProrateRuleString)ret).fareBasis = runtime.unifiedSector.getFareBasis();
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFBasisAllAny();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$F-BASIS-ALL-A");
	}
	public String toString(){
		return "$F-BASIS-ALL-A";
	}
	String traceStr(){
		return toString();
	}
}
