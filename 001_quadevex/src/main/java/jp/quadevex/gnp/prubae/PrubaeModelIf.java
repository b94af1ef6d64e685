/*
 * Models an if statement: a condition model, which starts as a new PrubaeModelJudge, and two lists
 * of statement models held as the then and else branches. initialize, close, clone and check each
 * handle the condition first, then the thens, then the elses. The condition gets this object as
 * parent but no parent list, while each branch statement gets its own branch list.
 */
package jp.quadevex.gnp.prubae;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

//////////////////////////////////////////////////////////////////////////
// PrubaeModel : Model for if statement
// all values are kept here
//////////////////////////////////////////////////////////////////////////
public class PrubaeModelIf extends PrubaeModelDo {

    /**
     * Held outside any list, so it is initialized and cloned with a null parent list.
     */
    private PrubaeModel condition = null;
    /**
     * The constructor starts both branches as empty Vectors, and clone expects Vectors.
     */
    private List thens = null;
    private List elses = null;
    
    /** Constructor */
    public PrubaeModelIf() {
        
        // build MVC model
        setView(new PrubaeViewIf());
        getView().setModel(this);
        setController(new PrubaeControllerIf());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
        setCondition(new PrubaeModelJudge());
        setThens(new Vector());
        setElses(new Vector());
    }
    
    /** initialize this instance */
    public void initialize(Prubae editor, PrubaeModel parent, List parentList) {
        // The condition is bound to this if statement before the inherited initialization runs for
        // this object.
        if( getCondition() != null)
            getCondition().initialize(editor, this, null);
        super.initialize(editor, parent, parentList);
    }

    /** close this object */
    public void close() {
        // The condition must be non-null here. Each loop always closes the first element, so it
        // ends only if a child's close removes that child from its list.
        condition.close();
        while(getThens() != null && getThens().size() > 0)
            ((PrubaeModel)getThens().get(0)).close();
        while(getElses() != null && getElses().size() > 0)
            ((PrubaeModel)getElses().get(0)).close();
        super.close();
    }
    
    /** get string presentation of this object */
    public String toString(){
        // A non-empty comment replaces the fixed label.
        if( getComment() != null && !getComment().equals(""))
            return getComment();
        return "If";
    }
    
    /** write model */
    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeIf(this);
    }

     /** get model size */
    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getIfSize(this);
    }
    
    /** create copy of this object */
    public Object clone() {
        PrubaeModelIf clone = null;
        clone = (PrubaeModelIf)super.clone();

        // The condition and every branch statement are cloned and reinitialized with the clone as
        // parent, so the copy shares no child models with this statement.
        if( getCondition() != null ) {
            clone.setCondition((PrubaeModel)getCondition().clone());
            clone.getCondition().initialize(getEditor(), clone, null);
        }

        if( getThens() != null ) {
            clone.setThens((List)((Vector)getThens()).clone());
            for( int i= 0; i < getThens().size(); i++ ) {
                clone.getThens().set(i, ((PrubaeModel)getThens().get(i)).clone());
                ((PrubaeModel)clone.getThens().get(i)).initialize(getEditor(), clone, clone.getThens());
            }
        }
        if( getElses() != null ) {
            clone.setElses((List)((Vector)getElses()).clone());
            for( int i= 0; i < getElses().size(); i++ ) {
                clone.getElses().set(i, ((PrubaeModel)getElses().get(i)).clone());
                ((PrubaeModel)clone.getElses().get(i)).initialize(getEditor(), clone, clone.getElses());
            }
        }
        return clone;
    }

    /** check regardless of type */
    public boolean check(List errors) {
        // A missing or failing condition stops the check before any branch is looked at; then each
        // then and else statement is checked in order, and a failure adds a message with its
        // 1-based index after the child's own messages.
        if( getCondition() == null ) {
            errors.add("condition not defined in If Statement");
            return false;
        }
        if( !getCondition().check(errors) ) {
            errors.add("in the condition in If Statement");
            return false;
        }
        for( int i = 0; i < getThens().size(); i++ ) {
            if( !((PrubaeModel)getThens().get(i)).check(errors) ) {
                errors.add("in then statement #"+(i+1)+" in If Statement");
                return false;
            }
        }
        for( int i = 0; i < getElses().size(); i++ ) {
            if( !((PrubaeModel)getElses().get(i)).check(errors) ) {
                errors.add("in else statement #"+(i+1)+" in If Statement");
                return false;
            }
        }
        return true;
    }

    /** set condition */
    public void setCondition(PrubaeModel p) {
        condition = p;
    }

    /** get condition */
    public PrubaeModel getCondition() {
        return condition;
    }
    
    /** set value */
    public void setThens(List p) {
        thens = p;
    }

    /** get value */
    public List getThens() {
        return thens;
    }

     /** set value */
    public void setElses(List p) {
        elses = p;
    }

    /** get value */
    public List getElses() {
        return elses;
    }
}
