/*
 * Abstract base for variables read from the current sector; subclasses override eval, while the
 * defaults return itself, print nothing and render as an empty string.
 */
package jp.quadevex.gnp.prorate;

/**
 * sector 変数を表す抽象クラスです。
 */
abstract class ProrateVarSector extends ProrateVar {

    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime)	{
        return this;
    }

    @Override
    public void dump() {}

    @Override
    public String toString() { return ""; }

    @Override
    String traceStr() { return toString(); }

}
