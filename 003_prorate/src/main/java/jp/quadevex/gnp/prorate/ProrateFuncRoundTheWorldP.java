/*
 * Zero-argument predicate that checks whether the fare component's sectors travel around the three
 * traffic areas without going back. getAreaName maps each sector's departure and destination codes
 * to area names, and getAreaIndex turns the first three characters into 0 for TC1, 1 for TC2 and 2
 * for anything else. Walking the sectors in order, the code records each area entered. Entering an
 * area that was already visited gives false, unless it is the starting area and all three areas
 * have been visited. A trip that never goes back, including one that never leaves its first area,
 * gives true.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

// RoundTheWorld_p function
class ProrateFuncRoundTheWorldP extends ProrateFunc {
    ProrateFuncRoundTheWorldP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "RoundTheWorld_p", runtime)) {
            return null;
        }
        // areaPassed holds one visited flag per area index, and areaStart is the first departure
        // area; -1 marks that no sector has been read yet.
        int[] areaPassed = {
            0, 0, 0
        };
        int areaStart = -1;
        int areaIndex = -1;

        for (int i = 0; i < runtime.fcomp.getSectors().length; i++) {
            ProrateSector sector = runtime.fcomp.getSectors()[i];
            String fromArea = getAreaName(runtime, sector.getDepCode());
            String toArea = getAreaName(runtime, sector.getDestCode());
            int fromAreaIndex = getAreaIndex(fromArea);
            int toAreaIndex = getAreaIndex(toArea);

            if (areaIndex < 0) {
                areaStart = fromAreaIndex;
                areaIndex = fromAreaIndex;
                areaPassed[areaIndex] = 1;
            } else if (areaIndex != fromAreaIndex) {
                areaIndex = fromAreaIndex;
                // For example, TC2 to TC3 to TC1 to TC2 passes, because TC2 is the start and all
                // flags are set. TC2 to TC3 to TC2 fails, because TC1 has not been visited.
                if ((areaPassed[areaIndex] == 1) && ((areaIndex != areaStart) || (areaPassed[0] == 0) || (areaPassed[1] == 0) || (areaPassed[2] == 0))) {
                    setEvaluatedObject(new ProrateRuleBool(false));
                    return this.evaluatedObject;
                }
                areaPassed[areaIndex] = 1;
            }
            if (areaIndex != toAreaIndex) {
                areaIndex = toAreaIndex;
                if ((areaPassed[areaIndex] == 1) && ((areaIndex != areaStart) || (areaPassed[0] == 0) || (areaPassed[1] == 0) || (areaPassed[2] == 0))) {
                    setEvaluatedObject(new ProrateRuleBool(false));
                    return this.evaluatedObject;
                }
                areaPassed[areaIndex] = 1;
            }
        }

        setEvaluatedObject(new ProrateRuleBool(true));
        return this.evaluatedObject;
    }

    /**
     * Any name that does not begin with TC1 or TC2 maps to index 2, and the name must have at
     * least three characters.
     */
    int getAreaIndex(String areaName) {
        String areaTc = areaName.substring(0, 3);
        return areaTc.equals("TC1") ? 0 : areaTc.equals("TC2") ? 1 : 2;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncRoundTheWorldP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("RoundTheWorld_p(");
        super.dump();
    }

    public String operatorString() {
        return "RoundTheWorld_p";
    }
}
