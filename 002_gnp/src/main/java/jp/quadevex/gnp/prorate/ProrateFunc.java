/*
 * Base for rule-expression nodes that apply an operator to a list of argument objects; subclasses
 * supply eval and the operator text. The shared args list drives every helper here: printing,
 * tracing, unification and argument-count checks walk it in order. trace writes the node's own
 * line, then descends one level into each argument and then into the evaluated value.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

abstract class ProrateFunc extends ProrateRuleObject
{
	abstract public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception;
	abstract String operatorString();
	ProrateFunc(List in_args){
		args = in_args;
	}
	public void dump(){
		for (int i = 0; i < args.size(); i++){
			((ProrateRuleObject)args.get(i)).dump();
			System.out.print(" ");
		}
		System.out.print(") ");
	}
	/**
	 * Nothing is traced for an unevaluated node; when the evaluated result is another object, its
	 * trace text is prefixed as "result<-op(...)", and tracing stops with false at the first
	 * failing argument.
	 */
	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		if (! isEvaluated())
			return false;

		StringBuffer traceStr = new StringBuffer();
		if (evaluatedObject != null && (evaluatedObject != this)) {
			traceStr.append(evaluatedObject.traceStr());
			traceStr.append("<-");
		}
		traceStr.append(traceStr());

		trace.trace(traceStr.toString(), sector.getSequenceNo(), level);

		if (! traceArgs(sector, trace, level + 1))
			return false;

		return traceValue(sector, trace, level + 1);
	}
	boolean traceArgs(ProrateSector sector, ProrateTrace trace, int level) {
		for (int i = 0; i < args.size(); i++) {
			if (! trace.trace((ProrateRuleObject)args.get(i), sector, level))
				return false;
		}
		return true;
	}
	/**
	 * Returns true as soon as any argument unifies; an empty argument list yields false.
	 */
	boolean unification(){
		for (int i = 0; i < args.size(); i++){
			if (((ProrateRuleObject) args.get(i)).unification())
				return true;
		}
		return false;
	}
	/**
	 * A mismatch is reported as ERR_NUMARG under funcName before returning false, so callers only
	 * need to stop evaluating.
	 */
	boolean checkArgnum(int num, String funcName, ProrateRuntime runtime){
		if (args.size() != num){
			error(ProrateAudit.ERR_NUMARG, funcName, runtime);
			return false;
		}
		return true;
	}
	/**
	 * Produces "op(a b)"; when an argument's text ends in "(", a ")" is appended right after it so
	 * the output stays balanced.
	 */
	public String toString(){
		StringBuffer strbuf = new StringBuffer("");

		strbuf.append(operatorString());
		strbuf.append("(");
		for (int i = 0; i < args.size(); i++){
			if (i > 0)
				strbuf.append(" ");
			strbuf.append(((ProrateRuleObject) (args.get(i))).toString());
			if (strbuf.charAt(strbuf.length() - 1) == '(')
				// 直前の引数の文字列表現の末尾が開き括弧の場合
				strbuf.append(")");
		}
		strbuf.append(")");
		return strbuf.toString();
	}
	String traceStr(){
		return toString();
	}

	protected List args; 
}
