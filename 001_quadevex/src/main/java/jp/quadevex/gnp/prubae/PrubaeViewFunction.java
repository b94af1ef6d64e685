package jp.quadevex.gnp.prubae;

import java.util.List;

import javax.swing.JTextField;

/**
 * View of a rule: its keys, valid dates and EXTF arguments in the controller's fields; a date
 * of 0 (none) shows empty.
 */
public class PrubaeViewFunction extends PrubaeView {

    public void display(){
        PrubaeControllerFunction c = (PrubaeControllerFunction)getController();
        PrubaeModelFunction m = (PrubaeModelFunction)getModel();
        if( c.getPanel() != null ){
            c.getCarrierField().setText( m.getCarrier() );
            c.getTkCarrierField().setText( m.getTkCarrier() );
            c.getNameField().setText( m.getName() );
            c.getFromDateField().setText( m.getFromDate() == 0 ? "" : "" + m.getFromDate() );
            c.getToDateField().setText( m.getToDate() == 0 ? "" : "" + m.getToDate() );
            List args = m.getArgs();
            for( int i = 0; args != null && i < args.size(); i++ ){
                ((JTextField)c.getArgFields().get( i )).setText( (String)args.get( i ) );
            }
        }
        super.display();
    }
}
