package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Exclusive(path, place): true when no place of the path is in the given country or area (the
 * same match as Within), that is when the path keeps out of it. A multival argument names
 * several, and the path must keep out of all of them.
 */
class ProrateFuncExclusive extends ProrateWithinFunc
{
	ProrateFuncExclusive(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Exclusive", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(exclusive(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	boolean exclusive(ProrateRuntime runtime) throws Exception{
		args.set(0, ((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pathObj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pathObj == null){
			setErrorObject();
			return false;
		}
		args.set(1, ((ProrateRuleObject)args.get(1)).copy(runtime));
		ProrateRuleObject exclObj = ((ProrateRuleObject)args.get(1)).eval(runtime);
		if(exclObj == null){
			setErrorObject();
			return false;
		}
		if(!pathObj.isPath()){
			error(ProrateAudit.ERR_ILLARG, "Exclusive:1", runtime);
			return false;
		}
		List values = new Vector();
		if(exclObj.isMultival()) values.addAll(((ProrateRuleMultival)exclObj).getValues());
		else values.add(exclObj);

		ProrateRulePath path = (ProrateRulePath)pathObj;
		for(int v = 0; v < values.size(); v++){
			ProrateRuleObject value = ((ProrateRuleObject)values.get(v)).eval(runtime);
			if(value == null){
				setErrorObject();
				return false;
			}
			if(!value.isString()){
				error(ProrateAudit.ERR_ILLARG, "Exclusive:2", runtime);
				return false;
			}
			String excl = ((ProrateRuleString)value).getValue();
			for(int i = 0; i < path.getLength(); i++){
				ProrateRuleObject place = path.getPlace(i);
				// a [city, airport] place is inside if any of its values is
				List names = new Vector();
				if(place.isMultival()) names.addAll(((ProrateRuleMultival)place).getValues());
				else names.add(place);
				for(int j = 0; j < names.size(); j++){
					if(check(excl, ((ProrateRuleString)names.get(j)).getValue(), runtime))
						return false;
				}
			}
		}
		return true;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncExclusive(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Exclusive(");
		super.dump();
	}
	public String operatorString() {
		return "Exclusive";
	}
}
