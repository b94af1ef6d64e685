package jp.quadevex.gnp.prubae;

/**
 * View of a judgement: its label and, for a judge statement, the pickers of its argument values.
 */
public class PrubaeViewJudgeStatement extends PrubaeView {

    public void display(){
        if( getModel() instanceof PrubaeModelStatement ){
            displayValues( ((PrubaeModelStatement)getModel()).getValues() );
        }
        super.display();
    }
}
