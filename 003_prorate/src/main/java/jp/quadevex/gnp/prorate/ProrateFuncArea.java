/*
 * Evaluates Area with one argument. The argument's value, or its first element if it is a
 * multi-value, must be a string naming a place. The area that getAreaName returns for that place
 * is passed through makeMulti to form the result, which is also stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateFuncArea extends ProrateFunc
{
	ProrateFuncArea(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Area", runtime)) return null;
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		if(pobj.isMultival()){
			// Only the first element is used; an empty value list makes get(0) throw.
			pobj = ((ProrateRuleObject)((ProrateRuleMultival)pobj).getValues().get(0)).copy(runtime);
		}
		if(!pobj.isString()){
			error(ProrateAudit.ERR_ILLARG,
				  "Area:1",
				  runtime);
			return null;
		}
		String place = ((ProrateRuleString)pobj).getValue();
		String area = getAreaName(runtime, place);
		ProrateRuleObject ret = makeMulti(area);
		setEvaluatedObject(ret);

		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncArea(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Area(");
		super.dump();
	}
	public String operatorString() {
		return "Area";
	}
}
