/*
 * Evaluates Discount with one numeric argument, used directly as the percentage of the current
 * sector's figures to keep: 80 multiplies them by 0.8. With runtime.isSPA the SPA discount rate
 * and NUC are scaled, otherwise the APDP ones. Following sectors keep getting the same scaling
 * while they carry the matching multi-sector flag.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateFuncDiscount extends ProrateFunc
{
	ProrateFuncDiscount(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Discount", runtime)) return null;
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		double percent = 0.0;
		if(!pobj.isNumber()){
			error(ProrateAudit.ERR_ILLARG,
				  "Discount:1",
				  runtime);
			return null;
		}
		// Unlike Apply_discount, no 100-minus step is applied, so Discount(100) leaves the figures
		// unchanged and Discount(0) sets them to zero.
		percent = ((ProrateRuleNumber)pobj).getValue();
		if (runtime.isSPA) {
			runtime.sector.setSpaDiscountRate((runtime.sector.getSpaDiscountRate() * percent / 100.0));
			runtime.sector.setSpaNuc(runtime.sector.getSpaNuc() * percent / 100.0);
			// following sectors carrying the same proration flag get the same discount
			if ((runtime.sector.getProrationType() & ProrateAudit.PRT_MULSPA) != 0) {
				// Stops at the first following sector without PRT_MULSPA, so only the run right
				// after the current sector is touched.
				for (int i = runtime.sectorIndex  + 1; i < runtime.fcomp.getSectors().length; i++) {
					 ProrateSector sector = runtime.fcomp.getSectors()[i];
					 if ((sector.getProrationType() & ProrateAudit.PRT_MULSPA) == 0) {
						 break;
					 }
					 sector.setSpaDiscountRate((sector.getSpaDiscountRate() * percent / 100.0));
					 sector.setSpaNuc(sector.getSpaNuc() * percent / 100.0);
				}
			}
		} else {
			// The fixed fare discount is not scaled here.
			runtime.sector.setApdpDiscountRate((runtime.sector.getApdpDiscountRate() * percent / 100.0));
			runtime.sector.setApdpNuc(runtime.sector.getApdpNuc() * percent / 100.0);
			// following sectors carrying the same proration flag get the same discount
			if ((runtime.sector.getProrationType() & ProrateAudit.PRT_MULAPDP) != 0) {
				// Same contiguous walk, keyed on PRT_MULAPDP.
				for (int i = runtime.sectorIndex  + 1; i < runtime.fcomp.getSectors().length; i++) {
					 ProrateSector sector = runtime.fcomp.getSectors()[i];
					 if ((sector.getProrationType() & ProrateAudit.PRT_MULAPDP) == 0) {
						 break;
					 }
					 sector.setApdpDiscountRate((sector.getApdpDiscountRate() * percent / 100.0));
					 sector.setApdpNuc(sector.getApdpNuc() * percent / 100.0);
				}
			}
		}
		return pobj;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncDiscount(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Discount(");
		super.dump();
	}
	public String operatorString() {
		return "Discount";
	}
}
