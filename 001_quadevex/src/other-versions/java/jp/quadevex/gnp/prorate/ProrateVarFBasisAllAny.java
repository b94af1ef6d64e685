/*
 * Evaluates to a fare-basis string for the current sector and records it as this variable's
 * evaluated object. An empty unified fare basis falls back to the plain sector's basis; otherwise
 * the unified basis is used, with its first letter remapped outside SPA when the class-diff index
 * is positive.
 */
package jp.quadevex.gnp.prorate;

/**
 * $F-BASIS-ALL-A
 */

class ProrateVarFBasisAllAny extends ProrateVarAny
{
  ProrateVarFBasisAllAny()
  {
    super();
  }

  public ProrateRuleObject eval(ProrateRuntime runtime)
  {
    ProrateRuleObject ret = null;
    if (runtime.unifiedSector.getFareBasis().equals("")) {
      ret = new ProrateRuleString(runtime.sector.getFareBasis());
    } else {
      // A first letter in Y_classes or C_classes becomes Y, one in F_classes becomes C, and any
      // other letter gives an empty string; e.g. a four-character basis starting with an F_classes
      // letter becomes C plus its last three characters.
      if (runtime.isSPA == false &&
          runtime.unifiedSector.getClassDiffIndex() > 0) {
        char classChar = runtime.unifiedSector.getFareBasis().charAt(0);
        if (Y_classes.indexOf(classChar) >= 0) { // Y class
          String retFareBasis = "Y" + runtime.unifiedSector.getFareBasis().substring(1);
          ret = new ProrateRuleString(retFareBasis);
        } else if (C_classes.indexOf(classChar) >= 0) { // C class
          String retFareBasis = "Y" + runtime.unifiedSector.getFareBasis().substring(1);
          ret = new ProrateRuleString(retFareBasis);
        } else if (F_classes.indexOf(classChar) >= 0) { // F class
          String retFareBasis = "C" + runtime.unifiedSector.getFareBasis().substring(1);
          ret = new ProrateRuleString(retFareBasis);
        } else { // Other
          ret = new ProrateRuleString("");
        }
      } else {
        ret = new ProrateRuleString(runtime.unifiedSector.getFareBasis());
      }
    }
    ProrateRuleString rs = (ProrateRuleString)ret;
    // fareBasis holds the unified basis even when the returned string came from the fallback or a
    // remap.
    rs.fareBasis = runtime.unifiedSector.getFareBasis();
    setEvaluatedObject(ret);
    return ret;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime)
  {
    if (isCopied == true) return this;

    ProrateRuleObject pobj = new ProrateVarFBasisAllAny();
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print("$F-BASIS-ALL-A");
  }

  public String toString()
  {
    return "$F-BASIS-ALL-A";
  }

  String traceStr()
  {
    return toString();
  }
}
