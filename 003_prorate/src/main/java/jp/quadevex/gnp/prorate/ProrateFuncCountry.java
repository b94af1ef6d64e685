/*
 * Evaluates Country with one argument. The argument's value, or its first element if it is a
 * multi-value, must be a string naming a place. The country that getCountryName returns for that
 * place becomes a ProrateRuleString, which is returned and stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateFuncCountry extends ProrateFunc
{
	ProrateFuncCountry(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Country", runtime)) return null;
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		if(pobj.isMultival()){
			// Only the first element of a multi-value is used; an empty list makes get(0) throw.
			pobj = ((ProrateRuleObject)((ProrateRuleMultival)pobj).getValues().get(0)).copy(runtime);
		}
		if(!pobj.isString()){
			error(ProrateAudit.ERR_ILLARG,
				  "Country:1",
				  runtime);
			return null;
		}
		String place = ((ProrateRuleString)pobj).getValue();
		String country = getCountryName(runtime, place);
		// Unlike Area, the name is wrapped directly rather than passed through makeMulti.
		ProrateRuleObject ret = new ProrateRuleString(country);
		setEvaluatedObject(ret);

		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncCountry(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Country(");
		super.dump();
	}
	public String operatorString() {
		return "Country";
	}
}
