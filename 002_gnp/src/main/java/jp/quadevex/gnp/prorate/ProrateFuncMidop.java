/*
 * Base for rule operations on two operands: they print as (left op right), and the trace line
 * shows the evaluated value, then the operands and the value one level deeper.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;

import jp.quadevex.gnp.prorate.export.ProrateSector;

// intermediate operation in rule

/*
 * operation of restricted operand number
 */
abstract class ProrateFuncMidop extends ProrateFunc {

	ProrateFuncMidop(List in_args) {
		super(in_args);
	}

	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		if (!isEvaluated()) return false;

		StringBuffer traceStr = new StringBuffer();
		// The "value<-" prefix appears only when evaluation gave a separate object, so a node that
		// evaluates to itself prints just its expression.
		if (evaluatedObject != null && evaluatedObject != this) {
			traceStr.append(evaluatedObject.traceStr());
			traceStr.append("<-");
		}
		traceStr.append(traceStr());
		trace.trace(traceStr.toString(), sector.getSequenceNo(), level);

		if (!traceArgs(sector, trace, level + 1)) return false;
		return traceValue(sector, trace, level + 1);
	}

	public String toString() {
		StringBuffer strbuf = new StringBuffer("(");
		// Only args 0 and 1 are read, so the list must hold at least two operands. An operand
		// whose text ends in an open "(" gets its ")" here.
		strbuf.append( ((ProrateRuleObject)args.get(0)).toString());
		if (strbuf.charAt(strbuf.length() - 1) == '(')
			strbuf.append(")");
		strbuf.append(operatorString());
		strbuf.append( ((ProrateRuleObject)args.get(1)).toString());
		if (strbuf.charAt(strbuf.length() - 1) == '(')
			strbuf.append(")");
		strbuf.append(")");
		return strbuf.toString();
	}

	String traceStr() {
		return toString();
	}
}
