package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

import jp.quadevex.gnp.prorate.export.ProrateTaxData;

/**
 * Tax_divid(type): puts the ticket's taxes of that type (a string, wildcards allowed, or a
 * multival of types) on the current sector. The tax division then shares each tax among the
 * sectors that carry it, instead of matching the tax table. True when a tax was put on.
 */
class ProrateFuncTaxDivid extends ProrateFunc
{
	ProrateFuncTaxDivid(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Tax_divid", runtime)) return null;
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		if(!pobj.isString() && !pobj.isMultival()){
			error(ProrateAudit.ERR_ILLARG,
				  "Tax_divid:1",
				  runtime);
			return null;
		}
		boolean divided = false;
		ProrateTaxData[] taxes = runtime.audit.getTaxMisc();
		for(int i = 0; taxes != null && i < taxes.length; i++){
			if(new ProrateRuleString(taxes[i].getType()).equal(pobj)){
				// bit i of taxIndex is tax i of taxMisc
				runtime.sector.setTaxIndex(runtime.sector.getTaxIndex() | (1 << i));
				divided = true;
			}
		}
		ProrateRuleObject ret = new ProrateRuleBool(divided);
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncTaxDivid(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Tax_divid(");
		super.dump();
	}
	public String operatorString() {
		return "Tax_divid";
	}
}
