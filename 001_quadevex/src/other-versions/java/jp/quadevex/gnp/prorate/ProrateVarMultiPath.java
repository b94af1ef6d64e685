/*
 * Rule variable that stands for a multi-point path: eval returns the variable itself, and makePath
 * builds the actual path for the current sector. The wanted length comes from the pattern object
 * and is stored in runtime.hops. The path starts with the sector's origin and destination, then
 * grows by the destinations of following sectors in runtime.fcomp for as long as they continue it.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateVarMultiPath extends ProrateVar
{
  ProrateVarMultiPath()
  {
    super();
  }

  public ProrateRuleObject eval(ProrateRuntime runtime)
  {
    return this;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime)
  {
    if (isCopied == true) return this;

    ProrateRuleObject pobj = new ProrateVarMultiPath();
    pobj.isCopied = true;
    return pobj;
  }

  boolean isMultiPath()
  {
    return true;
  }

  ProrateRuleObject makePath(ProrateRuntime runtime, ProrateRuleObject pobj)
  {
    int hops = 0;
    List vector = new Vector();
    // Only the first value of a multival pattern decides the length, and a pattern that is not a
    // path gives two points: origin and destination.
    if (pobj.isMultival()) pobj = (ProrateRuleObject)((ProrateRuleMultival)pobj).getValues().get(0);
    if (pobj.isPath() == false) {
      hops = 2;
    } else {
      ProrateRulePath rpathtmp = (ProrateRulePath)pobj;
      hops = rpathtmp.getLength();
    }
    runtime.hops = hops;
    ProrateRuleObject from = null;
    // A point whose city code and airport differ, with both non-empty, becomes a multival of city
    // then airport; otherwise only the city code is used. The same rule is applied to the
    // destination and to each added point.
    if (!runtime.sector.getDepCode().equals(runtime.sector.getDepAirport()) &&
        !(runtime.sector.getDepCode().equals("")) &&
        !(runtime.sector.getDepAirport().equals(""))) {
      List values = new Vector();
      ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDepCode());
      values.add(city);
      ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDepAirport());
      values.add(port);
      from = new ProrateRuleMultival(values);
    } else {
      from = new ProrateRuleString(runtime.sector.getDepCode());
    }
    ProrateRuleObject to = null;
    if (!runtime.sector.getDestCode().equals(runtime.sector.getDestAirport()) &&
        !(runtime.sector.getDestCode().equals("")) &&
        !(runtime.sector.getDestAirport().equals(""))) {
      List values = new Vector();
      ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDestCode());
      values.add(city);
      ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDestAirport());
      values.add(port);
      to = new ProrateRuleMultival(values);
    } else {
      to = new ProrateRuleString(runtime.sector.getDestCode());
    }
    vector.add(from);
    vector.add(to);
    if (hops == 2) {
      setEvaluatedObject(new ProrateRulePath(vector));
      return evaluatedObject;
    }
    int hopsMade = 2;
    int i = runtime.sectorIndex + 1;
    // Example: hops 4, sectorIndex 1 and three sectors. i starts at 2 and adds sector 2's
    // destination, then the loop stops at i = 3 with hopsMade 3, so the path has three points.
    for ( ; i < runtime.sectorIndex + hops && i < runtime.fcomp.getSectors().length && hopsMade < hops; hopsMade++, i++) {
      ProrateSector sector = runtime.fcomp.getSectors()[i];
      String lastDest = runtime.fcomp.getSectors()[i - 1].getDestCode();
      // Extension stops at the first sector that changes carrier, fare basis or class of service
      // from the current sector, or that does not depart from the previous sector's destination
      // code.
      if (!runtime.sector.getCarrier().equals(sector.getCarrier()) ||
          !runtime.sector.getFareBasis().equals(sector.getFareBasis()) ||
          !runtime.sector.getClassOfService().equals(sector.getClassOfService()) ||
          !lastDest.equals(sector.getDepCode())) {
        break;
      }
      if (!sector.getDestCode().equals(sector.getDestAirport()) &&
          !(sector.getDestCode().equals("")) &&
          !(sector.getDestAirport().equals(""))) {
        List values = new Vector();
        ProrateRuleObject city = new ProrateRuleString(sector.getDestCode());
        values.add(city);
        ProrateRuleObject port = new ProrateRuleString(sector.getDestAirport());
        values.add(port);
        to = new ProrateRuleMultival(values);
      } else {
        to = new ProrateRuleString(sector.getDestCode());
      }
      vector.add(to);
    }
    // runtime.hops becomes the count of points made, fewer than requested when the path stopped
    // short.
    runtime.hops = hopsMade;
    setEvaluatedObject(new ProrateRulePath(vector));
    return evaluatedObject;
  }

  public void dump()
  {
    System.out.print("$MULTI-PATH");
  }

  public String toString()
  {
    return "$MULTI-PATH";
  }

  String traceStr()
  {
    return toString();
  }
}
