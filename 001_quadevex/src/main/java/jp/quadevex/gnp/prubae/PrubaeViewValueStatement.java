package jp.quadevex.gnp.prubae;

import java.util.List;

/**
 * View of a value: the statement, the selected function and, for a literal, its editor with the
 * value in it; then the pickers of its argument values.
 */
public class PrubaeViewValueStatement extends PrubaeView {

    public void display(){
        PrubaeControllerValueStatement c = (PrubaeControllerValueStatement)getController();
        PrubaeModelValueStatement m = (PrubaeModelValueStatement)getModel();
        if( c.getPanel() == null ){
            return;
        }
        c.getStatementField().setText( m.getStatement() );
        // The listener is off while the box follows the model, so showing does not select.
        c.getFunctionBox().removeActionListener( c );
        c.getFunctionBox().setSelectedItem( m.getName() );
        c.getFunctionBox().addActionListener( c );

        List values = m.getValues();
        c.getNumberPanel().setVisible( m.getRegist() == 0x0201 );
        c.getDatePanel().setVisible( m.getRegist() == 0x0202 );
        c.getStringPanel().setVisible( m.getRegist() == 0x0204 );
        c.getAmountPanel().setVisible( m.getRegist() == 0x0208 );
        if( m.getRegist() == 0x0201 ){
            c.getNumberField().setText( values.get( 0 ).toString() );
        }else if( m.getRegist() == 0x0202 ){
            c.getMonthField().setText( values.get( 0 ).toString() );
            c.getDayField().setText( values.get( 1 ).toString() );
        }else if( m.getRegist() == 0x0204 ){
            c.getStringField().setText( values.get( 0 ).toString() );
        }else if( m.getRegist() == 0x0208 ){
            c.getCurrencyField().setText( values.get( 0 ).toString() );
            c.getAmountField().setText( values.get( 1 ).toString() );
        }else{
            displayValues( values );
        }
        super.display();
    }
}
