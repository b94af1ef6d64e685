/*
 * Models one rule: a function of type SPA, APDP, EXTF or PART with header fields and two lists of
 * child statement models, common and actions. The type set through setFunctionType fixes the
 * regist code and then drives the description, file name, rule subdirectory and which header
 * fields check requires. close reports the header to the editor before closing every child, clone
 * deep-copies both lists, and check validates the header and then each child in order. updateArgs
 * turns the controller's argument fields into "$$" names and registers them in the editor's
 * variable list.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * Model for Function
 * and UI connection
 */
public class PrubaeModelFunction extends PrubaeModel {

    // function types
    public final static int SPA = 0x01;
    public final static int APDP = 0x02;
    public final static int EXTF = 0x03;
    public final static int PART = 0x04;

    /**
     * Inclusive bounds that check applies to fromDate and toDate of SPA and APDP rules, compared
     * as plain ints.
     */
    public final static int MINFROMDATE = 19800101;
    public final static int MAXFROMDATE = 99991231;
    public final static int MINTODATE = 19800101;
    public final static int MAXTODATE = 99991231;
    
    /**
     * Allowed values of extfReturnType; check rejects anything below the first or above the last.
     */
    public final static int ExtfReturnJudgement = 0x01;
    public final static int ExtfReturnAction = 0x02;
    public final static int ExtfReturnValue = 0x03;

    /**
     * One of the four type constants; the initial 0 matches no case, so check fails with "illegal
     * rule" and toFilename and toRuleSubdir give empty strings.
     */
    private int functionType = 0;
    private String carrier = null;
    private String tkCarrier = null;
    private String name = null;
    private int fromDate = 0;
    private int toDate = 0;
    /**
     * Child statement models of the rule; the constructor starts both as empty Vectors, and clone
     * expects Vectors.
     */
    private List common = null;
    private List actions = null;
    
    private int extfReturnType = ExtfReturnValue;
    /**
     * Signature argument names of an EXTF rule; null until set, or until check creates an empty
     * list for an EXTF rule.
     */
    private List args = null;
    
    /**
     * Links view and controller to this model and to each other and starts with empty common and
     * actions lists; the function type stays 0 until setFunctionType is called.
     */
    public PrubaeModelFunction() {
                
        // build MVC model
        setView(new PrubaeViewFunction());
        getView().setModel(this);
        setController(new PrubaeControllerFunction());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
        setCommon(new Vector());
        setActions(new Vector());
    }

    /** close this object */
    public void close() {
        // extract info
        getEditor().updateUrlname(getRegist(), getCarrier(), getTkCarrier(), getName(), getFromDate(), getToDate());
        // The header goes to the editor before any child is closed. Each loop always closes the
        // first element, so it ends only if a child's close removes that child from this list.
        while(getCommon() != null && getCommon().size() > 0)
            ((PrubaeModel)getCommon().get(0)).close();
        while(getActions() != null && getActions().size() > 0)
            ((PrubaeModel)getActions().get(0)).close();
        super.close();
    }
    
     /** get file name of this rule */
    public String toFilename(){
        // SPA and APDP names end with the two dates run together, so type APDP, carrier "ab" and
        // dates 100 and 200 give "APDP(ab)100200.xml"; EXTF and PART use only the description, and
        // an unknown type gives an empty string.
        if( functionType == SPA )
            return describe()+fromDate+toDate+".xml";
        else if( functionType == APDP )
            return describe()+fromDate+toDate+".xml";
        else if( functionType == EXTF )
            return describe()+ ".xml";
        else if( functionType == PART )
            return describe()+ ".xml";
        else
            return "";
    }
     /** get rule subdirectory of this rule */
    public String toRuleSubdir(){
        if( functionType == SPA )
            return "spa";
        else if( functionType == APDP )
            return "apdp";
        else if( functionType == EXTF )
            return "extf";
        else if( functionType == PART )
            return "part";
        else
            return "";
    }
   
     /** describe oneself */
    public String describe() {
    		// SPA shows both carriers, APDP one carrier, EXTF and PART the name; a null field
    		// prints as "null".
    		if( functionType == SPA )
        	return "SPA("+ carrier+","+tkCarrier +")";
        else if( functionType == APDP )
        	return "APDP("+carrier+")";
        else if( functionType == EXTF )
        	return "EXTF("+name+")";
        else if( functionType == PART )
        	return "PART("+name+")";
        else
        	return "Function";
    }

    /** write model */
    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeFunction(this);
    }

    /** get model size */
    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getFunctionSize(this);
    }
    
    /** シグネチャ引数を更新する */
    public void updateArgs() {
        // Does nothing until args is set. The controller's argument fields must line up with args
        // by index and number at least args.size().
        if(args == null)
            return;
        System.err.println("updateArgs : "+args.size());
        for( int i = 0; i < args.size(); i++ ) {
            PrubaeControllerFunction cntl = (PrubaeControllerFunction)getController();
            JTextField argField = (JTextField)cntl.getArgFields().get(i);
            String arg = argField.getText();
            // Each field text is normalized to a "$$" prefix: "$$x" stays, "$x" becomes "$$x", and
            // "x" becomes "$$x".
            if( arg.startsWith("$$") )
                args.set(i, arg);
            else if( arg.startsWith("$") )
                args.set(i, "$"+arg);
            else
                args.set(i, "$$"+arg);
        }
        System.err.println("updateArgsCount() : nthCdr 35 prubae.savedVarList = "+ Lisp.nthCdr(35, getEditor().getSavedVarList()));
        // 変数リストのシグネチャ引数を更新する
        LList addedVarList = getEditor().getSavedVarList();
        System.err.println("updateArgsCount() : nthCdr 35 addedVarList = "+ Lisp.nthCdr(35, addedVarList));
        // The new variable list is built from the saved list, not the current one, so repeated
        // calls replace earlier signature entries instead of stacking them; with no saved list the
        // args are still rewritten but the variable list is left alone.
        if( addedVarList == null )
            return;
        // Argument i is registered under key 0x600 + i as the list (key name name "any"), so the
        // second argument "$$q" gets key 0x600 + 1; entries are appended after the saved ones in
        // argument order.
        int registInit = 0x600;
        // 登録された変数リストに引数を追加
        for( int i = 0; i < args.size(); i++ ) {
            LList insList;
            //                          Key                 Value
            insList = Lisp.cons(new IntNum(registInit + i), 
            //                                    name                        name                 signature
                                   Lisp.cons(args.get(i),
                                      Lisp.cons(args.get(i),
                                         Lisp.cons("any", Lisp.nil))));
            addedVarList = Lisp.append(addedVarList, Lisp.cons(insList, Lisp.nil));
        }
        System.err.println("updateArgsCount() : nthCdr 35 addedVarList = "+ Lisp.nthCdr(35, addedVarList));
        getEditor().setVarList(addedVarList);
        System.err.println("prubae.varList nthCdr 35 = "+ Lisp.nthCdr(35, getEditor().getVarList()));
    }    
     /** create copy of this object */
    public Object clone() {
        PrubaeModelFunction clone = null;
        clone = (PrubaeModelFunction)super.clone();
        // Each child of both lists is cloned and reinitialized with the clone as parent, so the
        // copy shares no statement models with this rule; every element must be a PrubaeModel and
        // both lists must be Vectors.
        if (getCommon() != null) {
            clone.setCommon((List)((Vector)getCommon()).clone());
            for( int i= 0; i < getCommon().size(); i++ ) {
                clone.getCommon().set(i, ((PrubaeModel)getCommon().get(i)).clone());
                ((PrubaeModel)clone.getCommon().get(i)).initialize(getEditor(), clone, clone.getCommon());
            }
        }
        if (getActions() != null) {
            clone.setActions((List)((Vector)getActions()).clone());
            for( int i= 0; i < getActions().size(); i++ ) {
                clone.getActions().set(i, ((PrubaeModel)getActions().get(i)).clone());
                ((PrubaeModel)clone.getActions().get(i)).initialize(getEditor(), clone, clone.getActions());
            }
        }
        return clone;
    }

    /** check regardless of type */
    public boolean check(List errors) {
        // Header rules depend on the type: SPA needs carrier, tkCarrier and both dates in range;
        // APDP needs carrier and both dates; EXTF needs a return type in range and then shares
        // PART's name check; any other type fails. The first failed rule adds one message and
        // returns false.
        switch ( functionType ) {
            case PrubaeModelFunction.SPA:
                if( getCarrier() == null || getCarrier().equals("") ) {
                    errors.add("carrier not defined");
                    return false;
                }
                if( getTkCarrier() == null || getTkCarrier().equals("") ) {
                    errors.add("tkCarrier not defined");
                    return false;
                }
                if( getFromDate() >= MINFROMDATE && getFromDate() <= MAXFROMDATE )
                    ;
                else {
                    errors.add("validStart is out of range");
                    return false;
                }
                if( getToDate() >= MINTODATE && getToDate() <= MAXTODATE )
                    ;
                else {
                    errors.add("validEnd is out of range");
                    return false;
                }
                break;
            case PrubaeModelFunction.APDP:
                if( getCarrier() == null || getCarrier().equals("") ) {
                    errors.add("carrier not defined");
                    return false;
                }
                if( getFromDate() >= MINFROMDATE && getFromDate() <= MAXFROMDATE )
                    ;
                else {
                    errors.add("validStart is out of range");
                    return false;
                }
                if( getToDate() >= MINTODATE && getToDate() <= MAXTODATE )
                    ;
                else {
                    errors.add("validEnd is out of range");
                    return false;
                }
                break;
            case PrubaeModelFunction.EXTF:
                if( getExtfReturnType() < ExtfReturnJudgement  || getExtfReturnType() > ExtfReturnValue ) {
                    errors.add("illegal type defined");
                    return false;
                }
                // As a side effect, an EXTF rule leaves check with an empty args list instead of
                // null.
                if (args == null)
                    args = new Vector();
                // fall through
            case PrubaeModelFunction.PART:
                if( getName() == null || getName().equals("") ) {
                    errors.add("name not defined");
                    return false;
                }
                break;
            // An unknown type adds an error and stops the check.
            default:
                    errors.add("illegal rule");
                    return false;
        }
        // A rule needs at least one action, while common may be empty.
        if (getActions() == null || (getActions().size() <= 0) ) {
            errors.add("no actions are defined in this rule");
            return false;
        }

        // Common statements are checked before actions, and the first failing child stops the
        // check; its context message, with a 1-based index, is added after the child's own
        // messages.
        for (int i = 0; i < getCommon().size(); i++) {
            if (!((PrubaeModel)getCommon().get(i)).check(errors)){
                errors.add("in common statement #"+(i+1));
                return false;
            }
        }
        for (int i = 0; i < getActions().size(); i++) {
            if (!((PrubaeModel)getActions().get(i)).check(errors)){
                errors.add("in action statement #"+(i+1));
                return false;
            }
        }
        return true;
    }

    /** check equality */
    public boolean equals(PrubaeModel p1) {
        // Anything the inherited equals accepts counts as equal. Otherwise another function is
        // equal when type, carrier, tkCarrier and name match, two nulls counting as a match, and
        // both dates match; the lists, extfReturnType and args are not compared.
        if (super.equals(p1))
            return true;
        if( !(p1 instanceof PrubaeModelFunction))
            return false;

        PrubaeModelFunction f1 = (PrubaeModelFunction)p1;
        if( functionType == f1.getFunctionType() &&
            ( (getCarrier() == null && f1.getCarrier() == null) ||
              (getCarrier() != null && f1.getCarrier() != null && getCarrier().equals(f1.getCarrier()) ))&&
            ( (getTkCarrier() == null && f1.getTkCarrier() == null) ||
              (getTkCarrier() != null && f1.getTkCarrier() != null && getTkCarrier().equals(f1.getTkCarrier()) ))&&
            ( (getName() == null && f1.getName() == null) ||
              (getName() != null && f1.getName() != null && getName().equals(f1.getName()) ))&&
            getFromDate() == f1.getFromDate() &&
            getToDate() == f1.getToDate() )
            return true;
        return false;
    }

    /** set function type */
    public void setFunctionType(int s) {
        // A known type also sets the matching regist code; an unknown type is stored but leaves
        // the regist code unchanged, and describe, toFilename, toRuleSubdir and check then take
        // their fallback branches.
        functionType = s;
        switch (functionType) {
            case SPA:
                setRegist((short)0x0101); //spaFunction
                break;
            case APDP:
                setRegist((short)0x0102); //apdpFunction
                break;
            case EXTF:
                setRegist((short)0x0107); //extfFunction
                break;
            case PART:
                setRegist((short)0x0108); //partFunction
                break;
            default:
                break;
        }
    }

    /** get value */
    public int getFunctionType() {
        return functionType;
    }

    /** set value */
    public void setCarrier(String s) {
        carrier = s;
    }

    /** get value */
    public String getCarrier() {
        return carrier;
    }

    /** set value */
    public void setTkCarrier(String s) {
        tkCarrier = s;
    }

    /** get value */
    public String getTkCarrier() {
        return tkCarrier;
    }

    /** set value */
    public void setName(String s) {
        name = s;
    }

    /** get value */
    public String getName() {
        return name;
    }

    /** set value */
    public void setFromDate(int d) {
        fromDate = d;
    }

    /** get value */
    public int getFromDate() {
        return fromDate;
    }

    /** set value */
    public void setToDate(int d) {
        toDate = d;
    }

    /** get value */
    public int getToDate() {
        return toDate;
    }

    public void setCommon(List c) {
        common = c;
    }

    public List getCommon() {
        return common;
    }

    public void setActions(List d) {
        actions = d;
    }

    public List getActions() {
        return actions;
    }
    /** @return extfReturnType */
	public int getExtfReturnType() {
		return extfReturnType;
	}

	/** set extfReturnType */
	public void setExtfReturnType(int extfReturnType) {
		this.extfReturnType = extfReturnType;
	}

	/** @return args */
	public List getArgs() {
		return args;
	}

	/** set args */
	public void setArgs(List args) {
		this.args = args;
	}

}
