package jp.quadevex.gnp.prubae;

import java.util.List;

/**
 * Controller of a do statement: its comment and the pickers of its argument values.
 */
public class PrubaeControllerDoStatement extends PrubaeController {

    /**
     * Opens the UI of each argument value; the view puts their panels into this panel.
     */
    public void createPanel(){
        super.createPanel();
        if( getModel() instanceof PrubaeModelStatement ){
            List values = ((PrubaeModelStatement)getModel()).getValues();
            for( int i = 0; values != null && i < values.size(); i++ ){
                if( values.get( i ) instanceof PrubaeModel ){
                    ((PrubaeModel)values.get( i )).openUI();
                }
            }
        }
    }

    /**
     * The statement is rebuilt first: that takes each open value picker's input into the model.
     */
    public void update(){
        if( getModel() instanceof PrubaeModelStatement ){
            ((PrubaeModelStatement)getModel()).updateStatement();
        }
        super.update();
    }
}
