/*
 * Models a call looked up in the editor's judge list by its code, with arguments but no
 * percentage. updateStatement builds the display text from the looked-up name and the arguments'
 * statements. check validates the argument count and every argument, and writeModel and getSize
 * pass the model to the rulebase writer.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * This class is an internal model class of rule editor. The rulebase is written
 * with this instances.
 */
public class PrubaeModelJudgeStatement extends PrubaeModelJudge implements PrubaeModelStatement {

	public PrubaeModelJudgeStatement()
    {
		setView(new PrubaeViewJudgeStatement());
		getView().setModel(this);
		setController(new PrubaeControllerJudgeStatement());
		getController().setModel(this);
		getView().setController(getController());
		getController().setView(getView());
		setName("");
    }
	
	/**
	 * Passes closeUI on only to arguments that are models.
	 */
	public void closeUI()
	{
		if (getValues() != null) {
			for (int i=0; i<getValues().size(); i++) {
				if (getValues().get(i) instanceof PrubaeModel)
					((PrubaeModel)getValues().get(i)).closeUI();
			}
		}
	}
	
	public String toString()
	{
		if (getComment() != null && getComment().equals("") == false) return getComment();
		else if (getStatement() != null && getStatement().equals("") == false) return getStatement();
		else return "JudgeStatement";
	}

	/**
	 * Only code 2559 forces an empty name here, and an empty name falls back to the stored name.
	 * Example: name g with arguments whose statements are x and y gives g(x y); with no arguments
	 * it gives g() when bit 0x0800 of regist is set and g otherwise.
	 */
	public void updateStatement()
	{
		String funcName = null;
		LList list = getEditor().getJudgeList();
		LList item = Lisp.assoc(new IntNum(getRegist()), list);
		if (item != null) {
			if (Lisp.car(Lisp.cdr(item)) != null && Lisp.isNil(Lisp.car(Lisp.cdr(item))) == false) {
				if (getRegist() == 2559) funcName = "";
				else funcName = Lisp.car(Lisp.cdr(item)).toString();
			} else {
				funcName = "";
			}
		}
		if (funcName == null) funcName = "";
		if (funcName != null && funcName.length() > 0) setName(funcName);
		else if (getName() != null && getName().length() > 0) funcName = getName();
		if (getValues() != null && getValues().size() > 0) {
			setStatement(funcName + "(");
			for (int i=0; i<getValues().size(); i++) {
				if (i > 0) setStatement(getStatement() + " ");
				if (getValues().get(i) instanceof PrubaeModelValue) {
					if (getValues().get(i) instanceof PrubaeModelValueStatement) {
						PrubaeController cntl = ((PrubaeModel)getValues().get(i)).getController();
						if (cntl != null) cntl.update();
					}
					((PrubaeModelValue)getValues().get(i)).updateStatement();
					setStatement(getStatement() + ((PrubaeModelValue)getValues().get(i)).getStatement());
				} else {
					setStatement(getStatement() + getValues().get(i).toString());
				}
			}
			setStatement(getStatement() + ")");
		} else {
			if ((getRegist() & 0x0800) != 0) setStatement(funcName + "()");
			else setStatement(funcName);
		}
	}
	
	public void writeModel(ProrateRulebaseWriter aRulebase)
	{
		aRulebase.writeJudgeStatement(this);
	}
	
	public int getSize(ProrateRulebaseWriter aRulebase)
	{
		return aRulebase.getJudgeStatementSize(this);
	}
	
	/**
	 * Every argument is cast to PrubaeModel and cloned, so the list must be a Vector holding
	 * models only. Each cloned argument is initialized with the copy as its parent.
	 */
	public Object clone()
	{
		PrubaeModelJudgeStatement clone = null;
		clone = (PrubaeModelJudgeStatement)super.clone();
		if (getValues() != null)
			clone.setValues((List)((Vector)getValues()).clone());
		if (getValues() != null)
			for (int i=0; i<getValues().size(); i++) {
				clone.getValues().set(i, ((PrubaeModel)getValues().get(i)).clone());
				((PrubaeModel)clone.getValues().get(i)).initialize(getEditor(), clone, clone.getValues());
			}
		return clone;
	}
	
	/**
	 * Only the fourth element of the judge-list entry, the argument count, is read; argument types
	 * are not consulted. Every argument must be a model whose own check passes. A null argument
	 * list passes when the count is 0, negative or not an integer.
	 */
	public boolean check(List anErrors)
	{
		LList list = getEditor().getJudgeList();
		LList valueList = Lisp.assoc(new IntNum(getRegist()), list);
		if (valueList == null) {
			anErrors.add("illegal function code " + getRegist());
			return false;
		}
		
		Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
		if (isArgs != null && isArgs instanceof IntNum) {
			int numArgs = ((IntNum)isArgs).intValue();
			if (numArgs >= 0) 
				if (getValues() == null && numArgs == 0) ;
				else if (getValues() == null || getValues().size() != numArgs) {
					anErrors.add("illegal argument count in " + getName() + " function");
					return false;
				}
		}
		if (getValues() != null) {
			for (int i=0; i<getValues().size(); i++) {
				if (((PrubaeModel)getValues().get(i)).check(anErrors) == false) {
					anErrors.add("in argument #"+(i+1)+" of " + getName() + " function");
					return false;
				}
			}
		}
		return true;
	}

	public void setStatement(String theStatement)
	{
		statement = theStatement;
	}
	public String getStatement()
	{
		return statement;
	}
	public void setValues(List theValues)
	{
		values = theValues;
	}
	public List getValues()
	{
		return values;
	}

	public void setName(String theName)
	{
		name = theName;
	}
	public String getName()
	{
		return name;
	}

	/**
	 * Display text rebuilt by updateStatement; toString shows JudgeStatement while it is null or
	 * empty and no comment is set.
	 */
	private String statement = null;
	private List values = null;

	private String name = null;
}
