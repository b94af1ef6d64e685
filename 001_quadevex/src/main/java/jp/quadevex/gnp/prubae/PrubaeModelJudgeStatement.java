/*
 * Models a judge-statement node of the editor's tree, keeping its rendered text, its function name
 * and its argument list. The constructor creates a view and controller and links them to each
 * other and to this model. updateStatement looks up the regist code in the editor's judge list to
 * render text such as "name(a b)". check validates the code and the argument count against the
 * same list, then checks each argument. closeUI, clone and check work through the arguments in the
 * values list, and writing and sizing are handed to the ProrateRulebaseWriter.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

public class PrubaeModelJudgeStatement extends PrubaeModelJudge
    implements PrubaeModelStatement {

    /**
     * Rendered text, rebuilt by updateStatement from the function name and the arguments.
     */
    private String statement = null;
    /**
     * Argument list; clone casts it to Vector and casts each entry to PrubaeModel.
     */
    private List values = null;
    /**
     * Function name; a name found in the judge list overwrites it, otherwise this stored value is
     * rendered.
     */
    private String name = null;

    /**
     * The view and controller are linked both ways before use. The name starts as "" so
     * updateStatement finds a non-null name.
     */
    public PrubaeModelJudgeStatement() {
        setView(new PrubaeViewJudgeStatement());
        getView().setModel(this);
        setController(new PrubaeControllerJudgeStatement());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
        setName("");
    }

    /**
     * UIクローズ処理．
     *
     */
    public void closeUI() {
        // With no argument list there is nothing to close.
        if ( getValues() == null )
            return;
        for ( int i = 0; i < getValues().size(); i ++ ) {
            if ( getValues().get(i) instanceof PrubaeModel )
                ((PrubaeModel)getValues().get(i)).closeUI();
        }
    }

    /**
     * A non-empty comment takes priority over the statement, and the literal name is the last
     * fallback.
     */
    public String toString() {
        if ( getComment() != null && ! getComment().equals("") ) {
            return getComment();
        }
        if ( getStatement() != null && ! getStatement().equals("") ) {
            return getStatement();
        }
        return "JudgeStatement";
    }

    /**
     * stetementを生成する。
     * @note name, valuesはすでに設定済みのものとする。
     *
     */
    public void updateStatement() {
        String funcName = null;
        // The judge-list entry keyed by this regist code holds the function name as its third
        // element.
        LList list = getEditor().getJudgeList();
        LList item = Lisp.assoc(new IntNum(getRegist()), list);
        if ( item != null ) {
            // A missing or nil name and the code 0x09ff both give an empty name, so the stored
            // name is used instead.
            if ( Lisp.car(Lisp.cdr(Lisp.cdr(item))) == null ||
                 Lisp.isNil(Lisp.car(Lisp.cdr(Lisp.cdr(item)))) ) {
                funcName = "";
            } else {
                if ( getRegist() == 0x09ff ) {
                    // extension function
                    funcName = "";
                } else {
                    funcName = Lisp.car(Lisp.cdr(Lisp.cdr(item))).toString();
                }
            }
        }
        // No entry was found for the code, so fall back to the stored name below.
        if ( funcName == null )
            funcName = "";
        // A name from the list replaces the stored name. Otherwise the stored name is rendered:
        // for 0x09ff with the stored name "ext", the text is "ext(...)".
        if ( funcName != null && funcName.length() > 0 ) {
            setName(funcName);
        } else {
            if ( getName() != null && getName().length() > 0 ) {
                funcName = getName();
            }
        }

        // Arguments are joined by single spaces inside parentheses, so arguments "a" and "b" under
        // "f" give "f(a b)".
        if ( getValues() != null && getValues().size() > 0 ) {
            setStatement(funcName + "(");
            
            for ( int i = 0; i < getValues().size(); i ++ ) {
                if ( i > 0 ) {
                    setStatement(getStatement() + " ");
                }
                if ( getValues().get(i) instanceof PrubaeModelValue ) {
                    if ( getValues().get(i) instanceof PrubaeModelValueStatement ) {
                        // An open controller is updated first, so edits in its panel reach the
                        // model before the argument's text is rebuilt.
                        PrubaeController cntl =
                            ((PrubaeModel)getValues().get(i)).getController();
                        if ( cntl != null )
                            cntl.update();
                    }
                    ((PrubaeModelValue)getValues().get(i)).updateStatement();
                    setStatement(getStatement()+
                                 ((PrubaeModelValue)getValues().get(i)).getStatement());
                } else {
                    // Entries that are not value models are rendered with toString.
                    setStatement(getStatement()+getValues().get(i).toString());
                }
            }
            setStatement(getStatement() + ")");
        } else {
            // With no arguments, bit 0x0800 of the code adds empty parentheses: 0x0812 gives "f()"
            // and 0x0412 gives "f".
            if ( (getRegist()&0x0800) != 0 ) {
                setStatement(funcName + "()");
            } else {
                setStatement(funcName);
            }
        }
    }

    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeJudgeStatement(this);
    }

    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getJudgeStatementSize(this);
    }

    /**
     * Each argument is replaced by its own clone and linked to the copy as parent, so the copy's
     * tree never points back into the original.
     */
    public Object clone() {
        PrubaeModelJudgeStatement clone = null;
        clone = (PrubaeModelJudgeStatement)super.clone();
        if ( getValues() != null ) {
            clone.setValues((List)(((Vector)getValues()).clone()));
            for ( int i = 0; i < getValues().size(); i ++ ) {
                clone.getValues().set
                    (i,
                     ((PrubaeModel)getValues().get(i)).clone());
                ((PrubaeModel)clone.getValues().get(i)).initialize
                    (getEditor(), clone, clone.getValues());
            }
        }
        return clone;
    }

    /**
     * Stops at the first error and returns false. A failing argument adds its own message before
     * this node's "in argument #n" line, so messages run from innermost to outermost.
     */
    public boolean check(List errors) {
        LList list = getEditor().getJudgeList();
        LList judgeList = Lisp.assoc(new IntNum(getRegist()), list);
        if ( judgeList == null ) {
            errors.add("illegal function code " + getRegist());
            return false;
        } 
        // Extension Function
        if ( getRegist() == 0x09ff ) {
            // For 0x09ff the statement text up to the first "(" is the name to match: "ext(a b)"
            // gives "ext".
            String item = getStatement();
            int index = item.indexOf("(");
            if ( index >= 0 ) {
                item = item.substring(0, index);
            }
            String itemStr = Lisp.car(Lisp.cdr(Lisp.cdr(judgeList))).toString();
            if ( ! itemStr.equals(item) ) {
                // If the first entry for the code does not match, the entries after it are
                // searched by their third element until one matches.
                LList member = Lisp.member(judgeList, list);
                member = (LList)(Lisp.cdr(member));
                while ( ! Lisp.isNil(member) ) {
                    judgeList = (LList)(Lisp.car(member));
                    itemStr = Lisp.car(Lisp.cdr(Lisp.cdr(judgeList))).toString();
                    if ( itemStr.equals(item) )
                        break;
                    member = (LList)(Lisp.cdr(member));
                }
                // A name that no entry has is an error.
                if ( Lisp.isNil(member) ) {
                    errors.add("illegal function code " + getRegist());
                    return false;
                }
            }
        }            
        // The fifth element of the entry is the argument count. A missing or negative count skips
        // the count check, and a null argument list counts as zero arguments.
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(judgeList)))));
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
                // Each argument's own check adds its messages to the same errors list.
                if ( ! ((PrubaeModel)getValues().get(i)).check(errors) ) {
                    errors.add("in argument #" + (i+1) + " of " + getName() + " function");
                    return false;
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

    public void setName(String theName) {
        name = theName;
    }

    public String getName() {
        return name;
    }

}
