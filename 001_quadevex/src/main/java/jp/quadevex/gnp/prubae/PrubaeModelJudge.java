package jp.quadevex.gnp.prubae;

import java.util.List;

import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * A judgement: the condition of an if statement. This base stands for a condition with no
 * judge statement chosen yet; PrubaeModelJudgeStatement is the one that judges.
 */
public class PrubaeModelJudge extends PrubaeModel {

    public PrubaeModelJudge() {
        setView(new PrubaeViewJudgeStatement());
        getView().setModel(this);
        setController(new PrubaeControllerJudgeStatement());
        getController().setModel(this);
        getView().setController(getController());
        getController().setView(getView());
    }

    public String toString() {
        if ( getComment() != null && ! getComment().equals("") ) {
            return getComment();
        }
        return "Judge";
    }

    public void writeModel(ProrateRulebaseWriter rulebase) {
        rulebase.writeJudge(this);
    }

    public int getSize(ProrateRulebaseWriter rulebase) {
        return rulebase.getJudgeSize(this);
    }

    public boolean check(List errors) {
        errors.add("no judge statement defined");
        return false;
    }
}
