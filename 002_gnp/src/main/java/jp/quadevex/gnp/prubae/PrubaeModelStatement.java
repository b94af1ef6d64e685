package jp.quadevex.gnp.prubae;

import java.util.List;

/**
 * This class is an internal model class of rule editor. The rulebase is written
 * with this instances.
 */
public interface PrubaeModelStatement
{

	/**
	 * Common to do and judge statements; getRegist selects their entry in the editor's lookup
	 * list.
	 */
	public String toString();
	public void closeUI();
	public void updateStatement();
	public void setName(String theName);
	public String getName();

	public String getStatement();
	public void setStatement(String theStatement);
	public List getValues();
	public void setValues(List theValues);
	public short getRegist();

}
