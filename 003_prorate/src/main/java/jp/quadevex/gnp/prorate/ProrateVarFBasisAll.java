/*
 * Evaluates $F-BASIS-ALL to the whole fare basis of the current sector. When not SPA and the class
 * difference index is positive, its first letter is replaced by Y for Y or C class letters and by
 * C for F class letters.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarFBasisAll extends ProrateVarSector{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		if (runtime.sector.getFareBasis().equals(""))
			ret = new ProrateRuleString(runtime.sector.getFareBasis());
		else
			{
				if (!runtime.isSPA && runtime.sector.getClassDiffIndex() > 0){
					char classChar = runtime.sector.getFareBasis().charAt(0);
					if (Y_classes.indexOf(classChar) >= 0) { // Y
						// substring(1) keeps the rest, so a basis like KABC whose first letter is
						// in C_classes becomes YABC.
						String retFareBasis = "Y" + runtime.sector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else if (C_classes.indexOf(classChar) >= 0) { // C to Y
						String retFareBasis = "Y" + runtime.sector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else if (F_classes.indexOf(classChar) >= 0) {
						String retFareBasis = "C" + runtime.sector.getFareBasis().substring(1);
						ret = new ProrateRuleString(retFareBasis);
					}
					else {
						// An unlisted class letter drops the whole basis to an empty string.
						ret = new ProrateRuleString("");
					}
				}
				else {
					ret = new ProrateRuleString(runtime.sector.getFareBasis());
				}
			}
		((ProrateRuleString)ret).fareBasis = runtime.sector.getFareBasis();
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFBasisAll();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$F-BASIS-ALL");
	}
	public String toString(){
		return "$F-BASIS-ALL";
	}
	String traceStr(){
		return toString();
	}
}
