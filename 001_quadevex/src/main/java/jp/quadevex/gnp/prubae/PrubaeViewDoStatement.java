package jp.quadevex.gnp.prubae;

/**
 * View of a do statement: its label and the pickers of its argument values.
 */
public class PrubaeViewDoStatement extends PrubaeView {

    public void display(){
        displayValues( ((PrubaeModelStatement)getModel()).getValues() );
        super.display();
    }
}
