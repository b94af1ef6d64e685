/*
 * Evaluates $FC-PATH to a two-element path of the fare component's endpoints: the first sector's
 * departure and the last sector's arrival. Each endpoint is either a city-and-airport multi-value
 * or a single code, built with the same rules as $FC-FROM and $FC-TO.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateVarFcPath extends ProrateVar {
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject from = null;
		ProrateRuleObject to = null;
		ProrateSector sector = runtime.fcomp.getSectors()[0];
		if (!sector.getDepCode().equals(sector.getDepAirport()) &&
			!sector.getDepCode().equals("") &&
			!sector.getDepAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(sector.getDepCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(sector.getDepAirport());
			values.add(port);
			from = new ProrateRuleMultival(values);
		}
		else {
			from = new ProrateRuleString(sector.getDepCode());
		}
		// The endpoints take this variable's isCopied flag, so a copied $FC-PATH yields endpoint
		// objects flagged the same way.
		from.isCopied = isCopied;
		ProrateFareComponent fcomp = runtime.fcomp;
		// Last sector index; a component with one sector uses sector 0 for both ends.
		final int endS = runtime.fcomp.getSectors().length - 1;
		sector = fcomp.getSectors()[endS];
		to = null;
		if (!sector.getDestCode().equals(sector.getDestAirport()) &&
			!sector.getDestCode().equals("") &&
			!sector.getDestAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(sector.getDestCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(sector.getDestAirport());
			values.add(port);
			to = new ProrateRuleMultival(values);
		}
		else {
			to = new ProrateRuleString(sector.getDestCode());
		}
		to.isCopied = isCopied;
		// Order matters: element 0 is the origin and element 1 the destination. For example,
		// departure TYO with airport NRT and arrival OSA give a path of [TYO, NRT] then OSA.
		List vector = new Vector();
		vector.add(from);
		vector.add(to);
		setEvaluatedObject(new ProrateRulePath(vector));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFcPath();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FC-PATH");
	}
	public String toString(){
		return "$FC-PATH";
	}
	String traceStr(){
		return toString();
	}
}
