/*
 * Models a general value node that holds arguments, a type and a required type, with no view or
 * controller unless set. updateStatement joins the rendered arguments with spaces and rebuilds
 * nested values first. check validates the regist code against the editor's combined value,
 * variable and constant lists, then the argument count, then each nested model. clone copies model
 * arguments deeply and re-parents them to the copy. Rendering, closing and checking all work down
 * the tree of arguments held in the values list.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

public class PrubaeModelValue extends PrubaeModel {

    /**
     * Rendered text. It starts as "" and is left as it is when there are no arguments.
     */
    private String statement = null;
    private List values = null;
    /**
     * Type object set from a list entry by a subclass; it is stored and returned as given.
     */
    private Object type = null;
    /**
     * Stored required type; getRequiredType can override it based on the parent.
     */
    private Object requiredType = null;

    /**
     * Arguments start as an empty Vector, which suits the Vector cast in clone.
     */
    public PrubaeModelValue() {
        setView(null);
        setController(null);
        setStatement("");
        setValues(new Vector());
    }
    
    /**
     * The controller receives the editor before its initialize runs. The parent links are set
     * last.
     */
    public void initialize(Prubae editor, PrubaeModel parent, List parentList) {
        System.err.println("modelValue initialize() "+this);
        setEditor(editor);
        if ( getView() != null )
            getView().setEditor(editor);
        if ( getController() != null ) {
            getController().setEditor(editor);
            getController().initialize();
        }
        setParent(parent);
        setParentList(parentList);
    }

    /**
     * UIクローズ処理．
     *
     */
    public void closeUI() {
        // Only arguments that are models have a UI to close; plain values are skipped.
        if ( getValues() == null )
            return;
        for ( int i = 0; i < getValues().size(); i ++ ) {
            if ( getValues().get(i) instanceof PrubaeModel )
                ((PrubaeModel)getValues().get(i)).closeUI();
        }
    }

    public String toString() {
        if ( getComment() != null && ! getComment().equals("") ) {
            return getComment();
        }
        if ( getStatement() != null && ! getStatement().equals("") ) {
            return getStatement();
        }
        return "Value";
    }

    /**
     * stetementを生成する。
     * @note name, valuesはすでに設定済みのものとする。
     *
     */
    public void updateStatement() {
        // Arguments "a" and "b" give "a b". With no arguments the previous text is left unchanged
        // rather than cleared.
        if ( getValues() != null && getValues().size() > 0 ) {
            setStatement("");
            for ( int i = 0; i < getValues().size(); i ++ ) {
                if ( i > 0 ) {
                    setStatement(getStatement() + " ");
                }
                if ( getValues().get(i) instanceof PrubaeModelValue ) {
                    if ( getValues().get(i) instanceof PrubaeModelValueStatement ) {
                        PrubaeController cntl =
                            ((PrubaeModel)getValues().get(i)).getController();
                        if ( cntl != null )
                            cntl.update();
                    }
                    ((PrubaeModelValue)getValues().get(i)).updateStatement();
                    setStatement(getStatement()+
                                 ((PrubaeModelValue)getValues().get(i)).getStatement());
                } else {
                    setStatement(getStatement()+getValues().get(i).toString());
                }
            }
        }
    }

    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeValue(this);
    }

    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getValueSize(this);
    }

    /**
     * The values Vector is copied, then model arguments are replaced by re-parented clones.
     * Non-model entries such as numbers or strings stay the same objects in both lists.
     */
    public Object clone() {
        PrubaeModelValue clone = null;
        clone = (PrubaeModelValue)super.clone();
        if ( getValues() != null ) {
            clone.setValues((List)(((java.util.Vector)getValues()).clone()));
            for ( int i = 0; i < getValues().size(); i ++ ) {
                Object arg = getValues().get(i);
                if ( arg instanceof PrubaeModel ) {
                    clone.getValues().set(i, ((PrubaeModel)arg).clone());
                    ((PrubaeModel)clone.getValues().get(i)).initialize
                        (getEditor(), clone, clone.getValues());
                }
            }
        }
        return clone;
    }

    public boolean check(List errors) {
        // Value, variable and constant entries are joined into one list that is searched by regist
        // code.
        LList list = Lisp.append(Lisp.append
                                 (getEditor().getValueList(),
                                  getEditor().getVarList()),
                                 getEditor().getConstList());
        LList valueList = Lisp.assoc(new IntNum(getRegist()), list);
        if ( valueList == null || Lisp.isNil(valueList) ) {
            errors.add("illegal regist code " + getRegist());
            return false;
        } 
        // Here the fourth element of the entry is read as the argument count. A missing or
        // negative count skips the count check.
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
        if ( isArgs != null && isArgs instanceof IntNum ){
            int numArgs = ((IntNum)isArgs).intValue();
            if ( numArgs >= 0 ) {
                if ( getValues() == null ) {
                    if ( numArgs != 0 ) {
                        errors.add("illegal argument count in " + getName() + " function");
                        return false;
                    }
                } else {
                    if ( getValues().size() != numArgs ) {
                        errors.add("illegal argument count in " + getName() + " function");
                        return false;
                    }
                }
            }
        }
        if ( getValues() != null ) {
            for ( int i = 0; i < getValues().size(); i ++ ) {
                Object value = getValues().get(i);
                // Non-model arguments, such as literal numbers, are not checked.
                if ( value instanceof PrubaeModel ) {
                    if ( ! ((PrubaeModel)value).check(errors) ) {
                        errors.add("in argument #" + (i+1) + " of " + getName() + " function");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void setStatement(String theStatement) {
        statement = theStatement;
    }

    public String getStatement() {
        return statement;
    }

    public void setValues(List theValues) {
        values = theValues;
    }

    public List getValues() {
        return values;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    /**
     * 許容可能なデータ型を返す。
     *
     */
    public Object getRequiredType() {
        // When the parent's regist is 0x0210, the list ("string" "airport") is returned in place
        // of the stored field.
        if ( parent != null && parent.getRegist() == 0x0210 )
            return Lisp.list("string", "airport");
        return requiredType;
    }

    /**
     * 許容可能なデータ型を設定する。
     *
     */
    public void setRequiredType(Object requiredType) {
        this.requiredType = requiredType;
    }

}
