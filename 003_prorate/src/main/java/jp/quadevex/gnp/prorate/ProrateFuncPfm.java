/*
 * Looks up a base amount for the current sector in the prorate database by a fare class code and,
 * when one is found, makes it the rule's result and marks the sector's proration type as PFM. eval
 * copies and evaluates its one argument and hands it to getPfm, which ProrateFuncPfmMax also calls
 * for each of its arguments. getPfm takes the first value of a multivalue and the first character
 * of the string. It maps that character through codeConversionMap to a series of one-character
 * classes and tries each class in turn with getBaseAmount. When no amount is found, eval evaluates
 * a ProrateRuleEnd instead.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

// Pfm function
class ProrateFuncPfm extends ProrateFunc {
    ProrateFuncPfm(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(1, "Pfm", runtime)) {
            return null;
        }
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
        ProrateRuleObject code = ((ProrateRuleObject) args.get(0)).eval(runtime);

        if (code == null) {
            setErrorObject();
            return null;
        }
        // getPfm has already reported its own error when it returns null, and the end object then
        // ends the rule.
        ProrateRuleObject ret = getPfm("Pfm", runtime, code);

        if (ret != null) {
            setEvaluatedObject(ret);
            // The amount is stored as the evaluated object before it is evaluated, and the result
            // of that evaluation is returned.
            ret = ret.eval(runtime);
            // There are three cases. In SPA mode only the SPASET and APDPSET bits survive and
            // PRT_PFM is added. Outside SPA mode with PRT_SPA already set, only PRT_PRVS is added.
            // Otherwise PRT_FIX is cleared and PRT_PFM is set, and the other bits are kept.
            if (runtime.isSPA) {
                runtime.sector.setProrationType((runtime.sector.getProrationType() & (ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET)) & ~ProrateAudit.PRT_FIX | ProrateAudit.PRT_PFM);
            } else if ((runtime.sector.getProrationType() & ProrateAudit.PRT_SPA) != 0) {
                runtime.sector.setProrationType(runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS);
            } else {
                runtime.sector.setProrationType((runtime.sector.getProrationType() & ~ProrateAudit.PRT_FIX) | ProrateAudit.PRT_PFM);
            }
        } else {
            ret = new ProrateRuleEnd();
            setEvaluatedObject(ret);
            ret = ret.eval(runtime);
        }
        return ret;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncPfm(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    ProrateRuleAmount getPfm(String caller, ProrateRuntime runtime, ProrateRuleObject pobj) throws Exception {
        ProrateDatabase db = runtime.getAuditImpl().database;

        // Only the first value of a multivalue is used, and later codes are ignored.
        if (pobj.isMultival()) {
            List codes = ((ProrateRuleMultival) pobj).getValues();

            codes.set(0, ((ProrateRuleObject) codes.get(0)).copy(runtime));
            pobj = ((ProrateRuleObject) codes.get(0)).eval(runtime);

            if (pobj == null) {
                setErrorObject();
                return null;
            }
        }
        if (!pobj.isString()) {
            error(ProrateAudit.ERR_ILLARG,
                caller + ":1", runtime);
            return null;
        }
        // Only the first character counts; for example, "YB" is looked up as "Y".
        String code = ((ProrateRuleString) pobj).getValue().substring(0, 1);

        String code2 = (String) codeConversionMap.get(code);

        // The classes are tried in the order the mapped string lists them, and the first class
        // with an amount wins.
        for (int i = 0; i < code2.length(); i++) {
            ProrateDatabase.Amount amount =
                db.getBaseAmount(runtime.sector.getDepCode(), runtime.sector.getDestCode(), runtime.sector
                .getCarrier(), code2.substring(i, i + 1), runtime.audit.getIssueDate());
            if (amount != null) {
                return new ProrateRuleAmount(amount.currency, amount.value);
            }
            // A database result above 1 is treated as a failure rather than a miss: DBError
            // reports the route as "DEP-DEST" and "CARRIER,CLASS", and the search stops without
            // trying the remaining classes.
            if (db.getResult() > 1) {
                StringBuffer depDest = new StringBuffer(runtime.sector.getDepCode());

                depDest.append("-");
                depDest.append(runtime.sector.getDestCode());
                StringBuffer carrierClass = new StringBuffer(runtime.sector.getCarrier());

                carrierClass.append(",");
                carrierClass.append(code2.charAt(i));
                DBError(runtime, "getBaseAmount", depDest.toString(), carrierClass
                        .toString());
                return null;
            }
        }
        // Reached only when no class gave an amount and no failure occurred; the message names the
        // route, the carrier and the one-character code.
        error(ProrateAudit.ERR_PFM,
            caller + ":1" + ":" + runtime.sector.getDepCode() + "-" + runtime.sector
            .getDestCode() + "(" + runtime.sector.getCarrier() + ")" + code, runtime);
        return null;
    }

    public void dump() {
        System.out.print("Pfm(");
        super.dump();
    }

    public String operatorString() {
        return "Pfm";
    }
}
