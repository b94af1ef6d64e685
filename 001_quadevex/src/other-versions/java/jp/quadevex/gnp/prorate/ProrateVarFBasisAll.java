/*
 * Evaluates $F-BASIS-ALL to the current sector's fare basis as a ProrateRuleString. Outside SPA,
 * when the sector has a class difference index above 0, the first character is swapped for a class
 * letter. The result is stored with setEvaluatedObject so that ProrateVar.trace can report it, and
 * the unchanged fare basis is always kept on the result's fareBasis field.
 */
package jp.quadevex.gnp.prorate;

/**
 * $F-BASIS-ALL: the sector's fare basis.
 *
 */
class ProrateVarFBasisAll extends ProrateVarSector {

    /**
     * eval; with a class difference (outside SPA) the fare basis is taken one class lower.
     * 
     * @param runtime
     *            runtime
     * @return fare basis string
     */
    @Override
    public ProrateRuleObject eval(ProrateRuntime runtime) {
        ProrateRuleObject ret = null;
        // An empty fare basis is returned unchanged, so charAt(0) below never sees an empty
        // string.
        if (runtime.sector.getFareBasis().equals("")) {
            ret = new ProrateRuleString(runtime.sector.getFareBasis());
        } else if (!runtime.isSPA && runtime.sector.getClassDiffIndex() > 0) {
            // The first character is looked up in Y_classes, then C_classes, then F_classes. The
            // first two give "Y" and the third gives "C", followed by the rest of the basis: a
            // basis "xABC" whose x is only in F_classes becomes "CABC".
            char classChar
            = runtime.sector.getFareBasis().charAt(0);
            if (Y_classes.indexOf(classChar) >= 0) {
                String retFareBasis = "Y";
                retFareBasis += runtime.sector.getFareBasis().substring(1);
                ret = new ProrateRuleString(retFareBasis);
            } else if (C_classes.indexOf(classChar) >= 0) {
                String retFareBasis = "Y";
                retFareBasis += runtime.sector.getFareBasis().substring(1);
                ret = new ProrateRuleString(retFareBasis);
            } else if (F_classes.indexOf(classChar) >= 0) {
                String retFareBasis = "C";
                retFareBasis += runtime.sector.getFareBasis().substring(1);
                ret = new ProrateRuleString(retFareBasis);
            } else {
                // A first character found in none of the sets gives an empty string.
                ret = new ProrateRuleString("");
            }
        } else {
            ret = new ProrateRuleString(runtime.sector.getFareBasis());
        }
        ((ProrateRuleString)ret).fareBasis = runtime.sector.getFareBasis();
        this.setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        // An instance that is already a copy is returned as is; otherwise a new marked copy is
        // made.
        if (isCopied) {
            return this;
        }
        ProrateRuleObject pobj = new ProrateVarFBasisAll();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() {
        System.out.print("$F-BASIS-ALL");
    }

    @Override
    public String toString() {
        return "$F-BASIS-ALL";
    }

    @Override
    String traceStr() {
        return toString();
    }
}
