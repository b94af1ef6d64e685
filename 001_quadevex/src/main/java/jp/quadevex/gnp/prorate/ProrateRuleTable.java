/*
 * Looks up a value in a one- or two-dimensional table of rule objects. eval() evaluates the row
 * expression (when there is one) and the column expression. It scans the row and column label
 * lists for the first label whose value equals each, then evaluates the cell at row * column count
 * + column in the flat cell list. A missed label yields a false boolean instead, and a null
 * evaluation marks the object as an error and returns null. eval() keeps the matched indices in
 * fields, so trace() must run after it to report which labels and which cell were used.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

/**
 * A function which represents a table.
 */
class ProrateRuleTable extends ProrateRuleObject
{
    /**
     * Matched row and column label indices from the last eval(); -1 marks a miss, and rowIndex is
     * 0 when the table has no row dimension.
     */
    int rowIndex = -1, colIndex = -1;

    /**
     * Evaluated value of the row expression, compared against each evaluated row label.
     */
    protected ProrateRuleObject varrow = null;
    /**
     * Row expression; null for a column-only table, which eval() treats as a single row 0.
     */
    protected ProrateRuleObject varrowObj;
    protected ProrateRuleObject varcol;
    /**
     * Column expression; eval(), dump() and trace() dereference it without a null check, so every
     * table needs one.
     */
    protected ProrateRuleObject varcolObj;
    /**
     * Row labels; null for a column-only table.
     */
    protected List rows;
    protected List cols;
    /**
     * Cells in row-major order, holding rows.size() * cols.size() entries (cols.size() for a
     * column-only table); a shorter list makes the lookup fail with an index error.
     */
    protected List tbls;

    /**
     * Constructor
     *
     * @param prows Row expression of the table.
     * @param pcols Column expression of the table.
     * @param rows Row conditions of the table.
     * @param cols Column conditions of the table.
     * @param tbls List of the conditions which satisfy both of the row condition with the column condition.
     */
    public ProrateRuleTable(ProrateRuleObject prows, ProrateRuleObject pcols, List rows, List cols, List tbls)
    {
        this.varrowObj = prows;
        this.varcol = null;
        this.varcolObj = pcols;
        this.rows = rows;
        this.cols = cols;
        this.tbls = tbls;
    }

    /**
     * Column-only table: with no row expression or labels, the cell index equals the matched
     * column index.
     */
    public ProrateRuleTable(ProrateRuleObject pcols, List cols, List tbls)
    {
        this.varrowObj = null;
        this.varcol = null;
        this.varcolObj = pcols;
        this.rows = null;
        this.cols = cols;
        this.tbls = tbls;
    }

    /**
     * Same as the first constructor, but takes rule-base elements and casts them, so each must be
     * a ProrateRuleObject or the cast throws.
     */
    public ProrateRuleTable(ProrateRulebaseElement prows, ProrateRulebaseElement pcols, List rows, List cols, List tbls)
    {
        this.varrowObj = (ProrateRuleObject) prows;
        this.varcol = null;
        this.varcolObj = (ProrateRuleObject) pcols;
        this.rows = rows;
        this.cols = cols;
        this.tbls = tbls;
    }

    public ProrateRuleTable(ProrateRulebaseElement pcols, List cols, List tbls)
    {
        this.varrowObj = null;
        this.varcol = null;
        this.varcolObj = (ProrateRuleObject) pcols;
        this.rows = null;
        this.cols = cols;
        this.tbls = tbls;
    }

    public ProrateRuleObject eval(ProrateRuntime runtime)
            throws Exception
    {
        ProrateRuleObject  obj = null;

        /* look for the value in the table */
        obj = new ProrateRuleBool(true);
        // Starts as true and is replaced by false only on a missed label, so after a hit the
        // evaluated object stays true while the cell's value is what gets returned.
        setEvaluatedObject(obj);
        int i, j, row, cellIndex;
        if(varrowObj != null && rows != null) {
            // The expression, and below each label and cell, is swapped for its copy before
            // evaluation so that trace() later reads the instances that were actually evaluated.
            varrowObj = varrowObj.copy(runtime);
            varrow = varrowObj.eval(runtime);
            if(varrow == null) {
                setErrorObject();
                return null;
            }
            for(i = 0; i < rows.size(); i++) {
                ProrateRuleObject pobj = (ProrateRuleObject)rows.get(i);
                rows.set(i, pobj.copy(runtime));
                obj = (ProrateRuleObject)rows.get(i);
                obj = obj.eval(runtime);
                if(obj == null) {
                    setErrorObject();
                    return null;
                }
                // The first equal label wins; later duplicates are never reached.
                if(obj.equal(varrow)) {
                    break;
                }
            }
            // The loop ends at rows.size() only when no label matched.
            if(i >= rows.size()) {
                obj = new ProrateRuleBool(false);
                setEvaluatedObject(obj);
                rowIndex = -1;
                return obj;
            }
            row = i;
            rowIndex = i;
        } else {
            // Without a row dimension the table acts as one row, so row 0 keeps the cell index
            // equal to the column index.
            row = 0;
            rowIndex = row;
        }
        varcolObj = varcolObj.copy(runtime);
        varcol = varcolObj.eval(runtime);
        if(varcol == null) {
            setErrorObject();
            return null;
        }
        for(j = 0; j < cols.size(); j++) {
            cols.set(j, ((ProrateRuleObject)cols.get(j)).copy(runtime));
            obj = (ProrateRuleObject)cols.get(j);
            obj = obj.eval(runtime);
            if(obj == null) {
                setErrorObject();
                return null;
            }
            if(obj.equal(varcol)) {
                colIndex = j;
                break;
            }
        }
        if(j >= cols.size()) {
            obj = new ProrateRuleBool(false);
            setEvaluatedObject(obj);
            colIndex = -1;
            return obj;
        }
        // Row-major position: with 3 column labels, a match at row 1 and column 2 gives cell 1 * 3
        // + 2 = 5.
        cellIndex = row * cols.size() + j;
        ProrateRuleObject pobj = (ProrateRuleObject)tbls.get(cellIndex);
        tbls.set(cellIndex, pobj.copy(runtime));
        obj = (ProrateRuleObject)tbls.get(cellIndex);
        obj = obj.eval(runtime);
        // The cell's result is returned as is, including null, without setErrorObject.
        return obj;
    }

    /**
     * An already copied table returns itself. Otherwise the new table gets copies of both
     * expressions and fresh Vectors holding the same label and cell objects, so the in-place
     * replacements eval() makes on the copy leave this table's lists unchanged.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime)
    {
        if(isCopied) {
            return this;
        }
        ProrateRuleObject pobj =
            new ProrateRuleTable(
                    this.varrowObj != null ? this.varrowObj.copy(runtime) : null,
                    this.varcolObj.copy(runtime),
                    this.rows != null ? new Vector(this.rows) : null,
                    new Vector(this.cols),
                    new Vector(this.tbls));
        pobj.isCopied = true;
        return pobj;
    }

    /**
     * Prints to standard output the expressions, then the row labels, column labels and cells,
     * each bracketed.
     */
    public void dump()
    {
        System.out.println("");
        System.out.print("TABLE((");
        if(varrowObj != null) {
            varrowObj.dump();
            System.out.print(",");
        }
        varcolObj.dump();
        System.out.println(")");
        if(rows != null) {
            System.out.print("[");
            for(int i = 0; i < rows.size(); i++) {
                ((ProrateRuleObject)rows.get(i)).dump();
                System.out.print(" ");
            }
            System.out.print("]");
        }
        if(cols != null) {
            System.out.print("[");
            for(int i = 0; i < cols.size(); i++) {
                ((ProrateRuleObject)cols.get(i)).dump();
                System.out.print(" ");
            }
            System.out.print("]");
        }
        if(tbls != null) {
            System.out.print("[");
            for(int i = 0; i < tbls.size(); i++) {
                ((ProrateRuleObject)tbls.get(i)).dump();
                System.out.print(" ");
            }
            System.out.print("]");
        }
        System.out.println(")");
    }

    /**
     * Writes nothing before eval(). After it, writes a header with both expressions and traces
     * them one level deeper. Then it writes the labels up to each match and the selected cell, and
     * traces every cell one level deeper.
     */
    boolean trace(ProrateSector sector, ProrateTrace trace, int level)
    {
        if(!isEvaluated()) {
            return false;
        }

        StringBuffer traceStr = new StringBuffer("TABLE(");
        if(varrowObj != null) {
            traceStr.append(varrowObj.traceStr());
            // When the expression's trace text ends with an open parenthesis, a closing one is
            // added to keep the header balanced.
            if(traceStr.charAt(traceStr.length() - 1) == '(') {
                traceStr.append(")");
            }
            traceStr.append(" ");
        }
        traceStr.append(varcolObj.traceStr());
        if(traceStr.charAt(traceStr.length() - 1) == '(') {
            traceStr.append(")");
        }
        traceStr.append(")");
        trace.trace(traceStr.toString(), sector.getSequenceNo(),
                    level);

        if(varrowObj != null) {
            trace.trace(varrowObj, sector, level + 1);
        }
        trace.trace(varcolObj, sector, level + 1);

        int i;
        ProrateRuleObject pobj;
        if(rows != null && rows.size() > 0) {
            traceStr = new StringBuffer("[");
            for(i = 0; i < rows.size(); i++) {
                if(i > 0) {
                    traceStr.append(" ");
                }
                pobj = (ProrateRuleObject)rows.get(i);
                if(pobj.isEvaluated()) {
                    traceStr.append(pobj.traceStr());
                    if(traceStr.charAt(traceStr.length() - 1) == '(') {
                        traceStr.append(")");
                    }
                    // Labels after the matched one are cut off with " .."; a match at index 1
                    // prints two labels and then " ..".
                    if(i == rowIndex) {
                        traceStr.append(" ..");
                        break;
                    }
                }
            }
            traceStr.append("]");
            trace.trace(traceStr.toString(), sector.getSequenceNo(),
                        level);
        }

        traceStr = new StringBuffer("[");
        for(i = 0; i < cols.size(); i++) {
            if(i > 0) {
                traceStr.append(" ");
            }
            pobj = (ProrateRuleObject)cols.get(i);
            if(pobj.isEvaluated()) {
                traceStr.append(pobj.traceStr());
                if(traceStr.charAt(traceStr.length() - 1) == '(') {
                    traceStr.append(")");
                }
                if(colIndex == i) {
                    traceStr.append(" ..");
                    break;
                }
            }
        }
        traceStr.append("]");
        trace.trace(traceStr.toString(), sector.getSequenceNo(),
                    level);

        /* look for the value in the table */
        if(colIndex < 0) {
            // No cell was selected when no column matched, so the trace ends after the labels.
            return true;
        }
        traceStr = new StringBuffer("[at (");
        if(rowIndex >= 0) {
            traceStr.append(rowIndex);
            traceStr.append(",");
        }
        traceStr.append(colIndex);
        traceStr.append(") : ");
        // Mirrors eval()'s row-major index; a column-only table has rowIndex 0, so its position
        // reads like "(0,2)".
        pobj = (ProrateRuleObject)tbls.get(rowIndex >= 0 ?
                ((rowIndex * cols.size()) + colIndex) : colIndex);
        traceStr.append(pobj.traceStr());
        if(traceStr.charAt(traceStr.length() - 1) == '(') {
            traceStr.append(")");
        }
        traceStr.append("]");
        trace.trace(traceStr.toString(), sector.getSequenceNo(),
                    level);
        for(i = 0; i < tbls.size(); i++) {
            trace.trace((ProrateRuleObject)tbls.get(i), sector,
                        level + 1);
        }

        return true;
    }
}
