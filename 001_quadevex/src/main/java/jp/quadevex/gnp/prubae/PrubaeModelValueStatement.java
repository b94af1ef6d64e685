/*
 * Models a value node that renders itself by looking up its regist code in the editor's value,
 * variable, constant and set-variable lists. openUI creates or reuses a view and controller, links
 * them and creates a panel. closeUI saves controller edits, removes the panel and drops both, so
 * the UI objects exist only between these calls. updateStatement finds the list entry, searching
 * by text for auto-variable codes and by name for 0x09ff. It may shift the regist code, sets the
 * type, pads or trims the arguments to the declared count, then renders the text. check repeats
 * the same lookup to validate the code and the arguments.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * Value node whose statement is built from a name in the editor's value, variable, constant or
 * set-variable lists, with a view and controller that exist only while its UI is open.
 */
public class PrubaeModelValueStatement extends PrubaeModelValue
    implements PrubaeModelStatement {

    /**
     * Function name; a name found in the list overwrites it, and for 0x09ff it is the key for the
     * lookup.
     */
    private String name = null;

    /**
     * An existing view is kept. isControlActive records whether a controller already existed.
     * initialize runs after the linking, so the controller's initialize sees its model and view.
     */
    public void openUI() {
        if ( getView() == null ) {
            setView(new PrubaeViewValueStatement());
        }
        getView().setModel(this);
        boolean isControlActive = false;
        if ( getController() != null )
            isControlActive = true;
        else
            setController(new PrubaeControllerValueStatement());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
        initialize(getEditor(), getParent(), getParentList());
        // A panel is created for a new controller, and for a copied one that has none. An existing
        // one gets a new panel only when the grandparent is a PrubaeModelCase and the parent's
        // regist is 0x012a. That branch requires a non-null parent.
        if ( ! isControlActive || getController().getPanel() == null ) {
            getController().createPanel();
        } else {
            if ( getParent().getParent() instanceof PrubaeModelCase ) {
                if ( getParent().getRegist() == 0x012a ) {
                    getController().createPanel();
                }
            }
        }
    }

    /**
     * UIクローズ処理．
     *
     */
    public void closeUI() {
        // Child UIs close first. The controller's update runs before its panel is removed so edits
        // in the panel are saved. The view and controller are then cleared, and the next openUI
        // creates new ones.
        super.closeUI();
        if ( getController() != null ) {
            ((PrubaeControllerValueStatement)getController()).update();
            ((PrubaeControllerValueStatement)getController()).removePanel();
        }
        setView(null);
        setController(null);
    }

    public String toString() {
        if ( getComment() != null && ! getComment().equals("") ) {
            return getComment();
        }
        if ( getStatement() != null && ! getStatement().equals("") ) {
            return getStatement();
        }
        return "ValueStatement";
    }

    /**
     * stetementを生成する。
     * @note name, valuesはすでに設定済みのものとする。
     *
     */
    public void updateStatement() {
        String funcName = null;
        // Lookup order is value, variable, constant, then set-variable entries.
        LList list = Lisp.append(Lisp.append
            (Lisp.append(getEditor().getValueList(),
                         getEditor().getVarList()), getEditor().getConstList()), getEditor().getSetvarList());
        LList item = null;
        System.err.println
            ("PrubaeModelValueStatement().updateStatement() : regist = "+regist);
        // Codes with both 0x0600 bits set are auto variables. The search starts at the entry for
        // the current code and walks the following entries while they keep both bits, matching
        // each entry's third element against the current text.
        if ( (getRegist()&0x0600) == 0x0600 ) {
            System.err.println("PrubaeModelValueStatement().updateStatement() : regist = "+regist+", AUTO_VARIABLE");
            LList top = Lisp.assoc(new IntNum(getRegist()), list);
            LList autoList = Lisp.member(top, list);
            int i = 0;
            while ( ! Lisp.isNil(autoList) ) {
                IntNum registNum = (IntNum)(Lisp.car(Lisp.car(autoList)));
                int regist = registNum.intValue();
                if ( (regist&0x0600) != 0x0600 )
                    break;
                if ( Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.car(autoList)))).equals(getStatement()) ) {
                    item = (LList)(Lisp.car(autoList));
                    // The code becomes the current code plus the offset from the starting entry. A
                    // match two entries after 0x0600 gives 0x0602.
                    setRegist((short)(getRegist()+i));
                    System.err.println("PrubaeModelValueStatement().updateStatement() : regist = "+regist+", item = "+item);
                    break;
                }
                autoList = (LList)(Lisp.cdr(autoList));
                i ++;
            }
        } else if ( getRegist() == 0x09ff ) {
            LList top = Lisp.assoc(new IntNum(getRegist()), list);
            LList extfList = Lisp.member(top, list);
            int i = 0;
            while ( ! Lisp.isNil(extfList) ) {
                IntNum registNum = (IntNum)(Lisp.car(Lisp.car(extfList)));
                int regist = registNum.intValue();
                if ( regist != 0x09ff )
                    break;
                String itemStm = getName();
                int index = itemStm.indexOf("(");
                if ( index >= 0 ) {
                    itemStm = itemStm.substring(0, index);
                }
                String itemStr = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.car(extfList)))).toString();
                if ( itemStr.equals(itemStm) ) {
                    item = (LList)(Lisp.car(extfList));
                    break;
                }
                extfList = (LList)(Lisp.cdr(extfList));
                i ++;
            }
        } else {
            item = Lisp.assoc(new IntNum(getRegist()), list);
        }
        if ( item != null ) {
            if ( Lisp.car(Lisp.cdr(Lisp.cdr(item))) == null ||
                 Lisp.isNil(Lisp.car(Lisp.cdr(Lisp.cdr(item)))) ) {
                funcName = "";
            } else {
                funcName = Lisp.car(Lisp.cdr(Lisp.cdr(item))).toString();
            }
        }
        if ( funcName == null )
            funcName = "";

        // A name from the list replaces the stored name; otherwise the stored name is used for
        // rendering.
        if ( funcName != null && funcName.length() > 0 ) {
            setName(funcName);
        } else {
            if ( getName() != null && getName().length() > 0 )
                funcName = getName();
        }

        // The fourth element of the entry is this value's type, and the fifth is its argument
        // count.
        Object type = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(item))));
        setType(type);

        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(item)))));
        if ( isArgs != null && isArgs instanceof IntNum ){
            int numArgs = ((IntNum)isArgs).intValue();
            if ( numArgs >= 0 ) {
                if ( getValues() == null ) {
                    setValues(new Vector());
                }
                // Placeholder arguments are added up to the count. Surplus arguments are removed
                // from the end.
                while ( getValues().size() < numArgs ) {
                    PrubaeModelValueStatement value = new PrubaeModelValueStatement();
                    value.initialize(getEditor(), this, this.getValues());
                    getValues().add(value);
                }
                if ( getValues().size() > numArgs ) {
                    int maxArgs = getValues().size()-1;
                    for ( int i = maxArgs; i >= numArgs; i -- ) {
                        getValues().remove(i);
                    }
                }
            }
        }
        // Bit 0x0400 drops the arguments after padding. Auto-variable codes, which include 0x0600,
        // have this bit, so they render as bare names.
        if ( (getRegist()&0x0400) != 0 ) {
            setValues(null);
        }

        if ( getValues() != null && getValues().size() > 0 ) {
            // Literal codes render their values directly: 0x0202 needs two Shorts, so 3 and 4 give
            // "3/4", and 0x0204 wraps its string in double quotes.
            if ( getRegist() == 0x0201 ) { // Integer
                setStatement("");
                setStatement(getStatement()+((Number)getValues().get(0)));
                return;
            } else if ( getRegist() == 0x0202 ) { // Frac
                setStatement("");
                setStatement(getStatement()+((Short)getValues().get(0)));
                setStatement(getStatement()+"/");
                setStatement(getStatement()+((Short)getValues().get(1)));
                return;
            } else if ( getRegist() == 0x0204 ) {
                setStatement("\"");
                setStatement(getStatement()+((String)getValues().get(0)));
                setStatement(getStatement()+"\"");
                return;
            } else if ( getRegist() == 0x0210 ||
                        getRegist() == 0x0141 || getRegist() == 0x0142 ) {
                // Codes 0x0210 and 0x0142 join their parts with "-" and 0x0141 with ",", so parts
                // "A" and "B" give "A-B" under 0x0210.
                String marker = "-";
                if ( getRegist() == 0x0141 )
                    marker = ",";
                setStatement("");
                for ( int i = 0; i < getValues().size(); i ++ ) {
                    if ( i > 0 ) {
                        setStatement(getStatement()+marker);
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
                return;
            }
            // General form "name(a b)". With no name and only empty arguments the result is "()",
            // which is then cleared to "".
            setStatement(funcName + "(");
            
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
            setStatement(getStatement() + ")");
            if ( getStatement().equals("()") )
                setStatement("");
        } else {
            // With no arguments and no name the text is left unchanged. The auto-variable lookup
            // relies on this, since it matches against the current text.
            if ( funcName != null && funcName.length() > 0 ) {
                if ( (getRegist()&0x0800) != 0 ) {
                    setStatement(funcName + "()");
                } else {
                    setStatement(funcName);
                }
            }
        }
    }

    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeValueStatement(this);
    }

    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getValueStatementSize(this);
    }

    /**
     * Uses the same lookup as updateStatement, but leaves the regist code unchanged, and reports
     * "illegal regist code" when no entry matches.
     */
    public boolean check(List errors) {
        LList list = Lisp.append(Lisp.append
            (Lisp.append(getEditor().getValueList(),
                         getEditor().getVarList()), getEditor().getConstList()), getEditor().getSetvarList());
        LList valueList = null;
        if ( (getRegist()&0x0600) == 0x0600 ) {
            LList top = Lisp.assoc(new IntNum(getRegist()), list);
            LList autoList = Lisp.member(top, list);
            while ( ! Lisp.isNil(autoList) ) {
                IntNum registNum = (IntNum)(Lisp.car(Lisp.car(autoList)));
                int regist = registNum.intValue();
                if ( (regist&0x0600) != 0x0600 )
                    break;
                if ( Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.car(autoList)))).equals(getStatement()) ) {
                    valueList = (LList)(Lisp.car(autoList));
                    break;
                }
                autoList = (LList)(Lisp.cdr(autoList));
            }
        } else if ( getRegist() == 0x09ff ) {
            LList top = Lisp.assoc(new IntNum(getRegist()), list);
            LList extfList = Lisp.member(top, list);
            int i = 0;
            while ( ! Lisp.isNil(extfList) ) {
                IntNum registNum = (IntNum)(Lisp.car(Lisp.car(extfList)));
                int regist = registNum.intValue();
                if ( regist != 0x09ff )
                    break;
                String item = getName();
                int index = item.indexOf("(");
                if ( index >= 0 ) {
                    item = item.substring(0, index);
                }
                String itemStr = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.car(extfList)))).toString();
                if ( itemStr.equals(item) ) {
                    valueList = (LList)(Lisp.car(extfList));
                    break;
                }
                extfList = (LList)(Lisp.cdr(extfList));
                i ++;
            }
        } else {
            valueList = Lisp.assoc(new IntNum(getRegist()), list);
        }
        if ( valueList == null || Lisp.isNil(valueList) ) {
            errors.add("illegal regist code " + getRegist());
            return false;
        } 
        // The fifth element is the argument count. A missing or negative count skips the count
        // check, and a null argument list counts as zero arguments.
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList)))));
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
                // Failing arguments add their own messages first, then this node's "in argument
                // #n" context.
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

    /*
     * Value<STRING> 用
     */
    public String getStringValue() {
        // Returns the first argument's text, or null when there are no arguments.
        List valuesList = getValues();
        if ( valuesList == null || valuesList.size() == 0 )
            return null;
        return getValues().get(0).toString();
    }

    public void setName(String theName) {
        name = theName;
    }

    public String getName() {
        return name;
    }

}
