package jp.quadevex.gnp.prorate;

import java.util.List;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Rule scope that owns auto variables, looked up by their name.
 */
public abstract interface ProrateRule {
	public abstract ProrateRuleObject eval(ProrateRuntime runtime) throws Exception;

	public abstract void dump();

	public abstract boolean trace(ProrateSector sector, ProrateTrace trace, int level);

	public List getAutoVars();
	public void setAutoVars(List vector);
	public ProrateRuleObject getAutoVar(String name);
	public void addAutoVar(ProrateRuleObject pobj);
}
