/*
 * Named rule variable whose value is kept in the runtime rule's auto-variable table rather than in
 * the instance that names it. The first set on a name stores the value on the setting instance and
 * registers that instance; later sets by any instance with the same name update the registered
 * one, and eval copies its value into the caller.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

class ProrateVarAuto extends ProrateVar {

    /**
      ***********************************************************************************************
      * variable regist no. 
      ***********************************************************************************************
     */
    private short regist;
    
    /**
      ***********************************************************************************************
      * variable name
      ***********************************************************************************************
     */
    private String name;
    

    
	public ProrateVarAuto(short regist, String varName) {
        super();
        this.regist = regist;
        this.name = varName;
    }

    public ProrateVarAuto(ProrateRulebaseElement pobj) {
        
        // Casts the rulebase element, so anything other than a ProrateVarAuto throws
        // ClassCastException; only regist and name are taken, not the value.
        regist = ((ProrateVarAuto)pobj).regist;
        name = ((ProrateVarAuto)pobj).name;
    }
            
    public ProrateRuleObject eval(ProrateRuntime runtime) {
    
        ProrateRuleObject pobj = runtime.rule.getAutoVar(name);
        
        if (pobj == null) {

            // An unknown name is reported as ERR_UNBOUND with the name and yields null, so callers
            // must handle a null result.
            error(ProrateAudit.ERR_UNBOUND, name, runtime);
            return null;
        }

        setEvaluatedObject(((ProrateVarAuto)pobj).getValue());
        
        return evaluatedObject;
    }
    
    public ProrateRuleObject copy(ProrateRuntime runtime) {
    
        if (isCopied)
            return this;

        // A fresh copy shares name and regist but starts without a value; eval fetches the value
        // by name in any case.
        ProrateRuleObject pobj = new ProrateVarAuto(regist, name);

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print(name);
    }

    public String toString() {
        return name;
    }

    String traceStr() {
        return toString();
    }

    ProrateRuleObject set(ProrateRuleObject value, ProrateRuntime runtime) {
    
        ProrateRuleObject pobj = runtime.rule.getAutoVar(name);

        if (pobj != null) {
            ((ProrateVarAuto)pobj).setValue(value);
        }
        else {
            setValue(value);
            runtime.rule.addAutoVar(this);
        }
        
        return value;
    }

    public short getRegist() {
        return regist;    
    }

    public String getName() {
        return name;    
    }

    ProrateRuleObject getValue() {
        return evaluatedObject;    
    }

    void setValue(ProrateRuleObject value) {
        setEvaluatedObject(value);
    }
}
