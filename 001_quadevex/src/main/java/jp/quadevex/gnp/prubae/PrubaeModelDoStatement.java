/*
 * Models one action call in a rule: a function picked by its regist code, with an argument list
 * and an optional percentage. The constructor links a view and a controller to this model.
 * updateStatement looks the code up in the editor's do-list to rebuild the display text,
 * refreshing each argument model first. check validates the same entry's name, argument count and
 * argument types, recursing into argument models. clone and closeUI walk the same argument list,
 * passing over elements that are not models.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

///////////////////////////////////////////////////////
// DoStatement
///////////////////////////////////////////////////////
public class PrubaeModelDoStatement extends PrubaeModelDo implements PrubaeModelStatement {
    /**
     * Display text built by updateStatement, such as "f(a b)"; when the regist code is 0x09ff,
     * check also reads the part before the first "(".
     */
    private String statement = null;
    /**
     * Arguments in order; an element may be a PrubaeModel, which is updated, checked and cloned
     * recursively, or a plain object shown through toString.
     */
    private List values = null;
    /**
     * A non-zero value makes updateStatement prefix the text with it, so 25.0 gives "25.0% of
     * ...".
     */
    private double percent = 0.0;
    /**
     * Last non-empty function name found in the do-list; updateStatement falls back to it when the
     * lookup yields no name.
     */
    private String name = null;

    /**
     * Links view and controller to this model and to each other, then starts with no percentage
     * and an empty name, so the first updateStatement takes its name from the do-list.
     */
    public PrubaeModelDoStatement() {

        // build MVC model
        setView(new PrubaeViewDoStatement());
        getView().setModel(this);
        setController(new PrubaeControllerDoStatement());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
        setPercent(0.0);
        setName("");
    }

    /**
     * Forwards closeUI only to argument models; plain values are skipped, and a null argument list
     * does nothing.
     */
    public void closeUI() {
        if (getValues() == null)
            return;

        for (int i = 0; i < getValues().size(); i++) {
            if (getValues().get(i) instanceof PrubaeModel) {
                ((PrubaeModel)getValues().get(i)).closeUI();
            }
        }
    }
    /** get string presentation of this object */
    public String toString(){
        // A non-empty comment wins over the built statement, which wins over the fixed label.
        if( getComment() != null && !getComment().equals(""))
            return getComment();
        if( getStatement() != null && !getStatement().equals("") )
            return getStatement();
        return "DoStatement";
    }
    
    /** update statement */
    public void updateStatement() {
        String funcName = null;
        LList doList = getEditor().getDoList();
        LList entry;
        // The do-list entry for this regist code supplies the function name as its third element;
        // a missing entry, a null or nil third element, or the regist codes 0x09ff and 0x139 all
        // give an empty name.
        entry = Lisp.assoc(new IntNum(getRegist()), doList);
        
        if( entry == null )
            funcName = "";
        else if( Lisp.car(Lisp.cdr(Lisp.cdr(entry))) == null || Lisp.isNil(Lisp.car(Lisp.cdr(Lisp.cdr(entry)))) )
            funcName = "";
        else {
            if( getRegist() == 0x09ff || getRegist() == 0x139 )
                funcName = "";
            else
                funcName = Lisp.car(Lisp.cdr(Lisp.cdr(entry))).toString();
        }
            
        if( funcName == null ) {
            funcName = "";
        }
            
        // A found name is remembered in name; an empty result reuses the remembered name, so an
        // entry without a name keeps the text from an earlier lookup or from setName.
        if( funcName != null && funcName.length() > 0 )
            setName(funcName);
        else if( getName() != null && getName().length() > 0 )
            funcName = getName();
        
        // Builds "name(arg1 arg2 ...)" with single spaces: for name "f", the constant 3 and a
        // value model whose statement is "x", the text becomes "f(3 x)", and a percent of 50.0
        // turns it into "50.0% of f(3 x)".
        if(getValues() != null && getValues().size() > 0) {
            setStatement(funcName +"(");
            for (int i = 0; i < getValues().size(); i++) {
                if (i > 0) 
                    setStatement(getStatement()+" ");
                if (getValues().get(i) instanceof PrubaeModelValue) {
                    // A value-statement argument first has its controller's update run, then every
                    // value argument rebuilds its own statement before it is appended, so nested
                    // calls are refreshed from the inside out.
                    if (getValues().get(i) instanceof PrubaeModelValueStatement) {
                        PrubaeController cntl = ((PrubaeModel)getValues().get(i)).getController();
                        if( cntl != null )
                            cntl.update();
                    }
                        
                    ((PrubaeModelValue)getValues().get(i)).updateStatement();
                    setStatement(getStatement()+((PrubaeModelValue)getValues().get(i)).getStatement());
                } else {
                    setStatement(getStatement() + getValues().get(i).toString());
                }
            }
            setStatement(getStatement()+")");
            if( getPercent() != 0.0 ) {
                setStatement(getPercent() + "% of " + getStatement());
            }
        } else {
            // With no arguments, the 0x0800 bit of the regist code decides between "f()" and a
            // bare "f"; the percent prefix applies as above.
            if( (getRegist() & 0x0800 ) != 0 )
                setStatement( funcName +"()");
            else
                setStatement( funcName );
            if( getPercent() != 0.0 ) {
                setStatement(getPercent() + "% of " + getStatement());
            }
        }
    }

    /** write model */
    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeDoStatement(this);
    }

     /** get model size */
    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getDoStatementSize(this);
    }
    
     /** create copy of this object */
    public Object clone() {
        PrubaeModelDoStatement clone = null;
        clone = (PrubaeModelDoStatement)super.clone();
        if( getValues() != null ) {
            // Copying the list alone would leave both objects sharing the argument models, so each
            // model element is replaced by its own clone and reinitialized with the clone as its
            // parent. Values must be a Vector; a plain constant stays shared.
            clone.setValues((List)((Vector)getValues()).clone());
            for( int i= 0; i < getValues().size(); i++ ) {
                if( !(getValues().get(i) instanceof PrubaeModel) )
                    continue;
                clone.getValues().set(i, ((PrubaeModel)getValues().get(i)).clone());
                ((PrubaeModel)clone.getValues().get(i)).initialize(getEditor(), clone, clone.getValues());
            }
        }
        return clone;
    }

    /** check regardless of type */
    public boolean check(List errors) {
        // check regist code
        LList doList = getEditor().getDoList();
        // A regist code with no do-list entry fails at once with a single message.
        LList doTree = Lisp.assoc(new IntNum(getRegist()), doList);
        if( doTree == null ) {
            errors.add("illegal function code "+getRegist());
            return false;
        }
        
        // find the entry whose name matches the statement
        if( getRegist() == 0x09ff ) {
            // For the 0x09ff code the entry is chosen by the name in the statement: with statement
            // "g(1 2)" the prefix "g" is compared with this entry's name, and if it differs the
            // entries after this one are searched in order and the first named "g" replaces doTree
            // for the checks below.
            String dsc = getStatement();
            // dsc is "var(args)", get "var"
            int index = dsc.indexOf("(");
            if(index >= 0)
                dsc = dsc.substring(0, index);
                
            String funcName = Lisp.car(Lisp.cdr(Lisp.cdr(doTree))).toString();
            if( !funcName.equals(dsc) ) {
                LList member = Lisp.member(doTree, doList);  // get tail of list down from me
                member = (LList)Lisp.cdr(member);   // skip myself
                while( !Lisp.isNil(member) ) {
                    doTree = (LList)Lisp.car(member);
                    funcName = Lisp.car(Lisp.cdr(Lisp.cdr(doTree))).toString();
                    if( funcName.equals(dsc)) {
                        break;
                    }
                    member = (LList)Lisp.cdr(member);
                }
                // a name that no entry has is an error
                if( Lisp.isNil(member) ) {
                    errors.add("illegal function code "+getRegist());
                    return false;
                }
            }
        }
        
        // check argument count
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr((Lisp.cdr(Lisp.cdr(doTree))))));
        LList itr = (LList)Lisp.cdr(Lisp.cdr((Lisp.cdr(Lisp.cdr(Lisp.cdr(doTree))))));
        if( isArgs != null && isArgs instanceof IntNum) {
            int max = ((IntNum)isArgs).intValue(); // arg count
            if( max >= 0 ) {    // negative value skips the count check
System.err.println("PrubaeModelDoStatement.check() "+getRegist() + " " + getName());
                // A null argument list counts as zero arguments; a count of 2 with one value adds
                // a message and fails.
                if(getValues() == null) {
                    if(max != 0) {
                        errors.add("illegal argument count in "+getName()+" function");
                        return false;
                    }
                } else if (getValues().size() != max ) {
                    errors.add("illegal argument count in "+getName()+" function");
                    return false;
                }
            }
        }
        // check args
        if( getValues() != null ) {
            for (int i = 0; i < getValues().size(); i++) {
                Object type = Lisp.car(itr);
                itr = (LList)Lisp.cdr(itr);
                
                Object value = getValues().get(i);
                // A plain value typed "const" passes unchecked; any other argument must be a model
                // and pass its own check, and on failure a message with its 1-based position is
                // added after the nested messages, so the list reads from the innermost message
                // outward.
                if( type.equals("const") && !(value instanceof PrubaeModel) ) {
                    // plain const arguments are not checked here
                    ;
                } else {    // recursive check
                    if( !(value instanceof PrubaeModel) )
                        return false;
                    if (!((PrubaeModel)value).check(errors)){
                        errors.add("in argument #"+(i+1)+" of "+getName()+" function");
                        return false;
                    }
                }
            }
        }
        
        return true;
    }

    /** set statement */
    public void setStatement(String s) {
        statement = s;
    }

    /** get statement */
    public String getStatement() {
        return statement;
    }
    
    /** set values */
    public void setValues(List l) {
        values = l;
    }

    /** get values */
    public List getValues() {
        return values;
    }

    /** set percent */
    public void setPercent(double d) {
        percent = d;
    }

    /** get percent */
    public double getPercent() {
        return percent;
    }

    /** set name */
    public void setName(String s) {
        this.name = s;
    }

    /** get name */
    public String getName() {
        return name;
    }
}
