/*
 * Builds a rule's edit panel as rows of a label and a text field: carrier, ticketing carrier,
 * name, the two valid dates, and one row for each EXTF argument. On update, it copies the rows'
 * text back into the PrubaeModelFunction. PrubaeViewFunction fills the same fields through the
 * getters. update and the view read the fields that createPanel sets and destroyPanel clears, so
 * both need the panel to be open.
 */
package jp.quadevex.gnp.prubae;

import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Controller of a rule: carrier, ticketing carrier, name, valid dates and the EXTF arguments.
 */
public class PrubaeControllerFunction extends PrubaeController {

    private JTextField carrierField   = null;
    private JTextField tkCarrierField = null;
    private JTextField nameField      = null;
    private JTextField fromDateField  = null;
    private JTextField toDateField    = null;
    /* One field for each argument of an EXTF, in order. */
    private List       argFields      = null;

    public void createPanel(){
        super.createPanel();
        carrierField = addField( "Carrier : " );
        tkCarrierField = addField( "TK Carrier : " );
        nameField = addField( "Name : " );
        fromDateField = addField( "Valid start : " );
        toDateField = addField( "Valid end : " );
        argFields = new Vector();
        // The model must be a PrubaeModelFunction. A null args list gives no argument rows, and
        // args of two names give "Argument 1 : " and "Argument 2 : ".
        List args = ((PrubaeModelFunction)getModel()).getArgs();
        for( int i = 0; args != null && i < args.size(); i++ ){
            // argFields index i matches args index i; the view depends on that when it fills each
            // field from args.
            argFields.add( addField( "Argument " + (i+1) + " : " ) );
        }
    }

    /**
     * Each field gets its own horizontal row of label then field, added to the controller's panel
     * in call order.
     */
    private JTextField addField( String label ){
        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout( new BoxLayout( fieldPanel, BoxLayout.X_AXIS ) );
        fieldPanel.add( new JLabel( label ) );
        // The field starts empty and 16 columns wide.
        JTextField field = new JTextField( "", 16 );
        fieldPanel.add( field );
        getPanel().add( fieldPanel );
        return field;
    }

    /**
     * A date that is not a number is stored as 0, as an absent one is.
     */
    public void update(){
        PrubaeModelFunction model = (PrubaeModelFunction)getModel();
        model.setCarrier( carrierField.getText() );
        model.setTkCarrier( tkCarrierField.getText() );
        model.setName( nameField.getText() );
        try{
            // A blank field also lands in the catch, because parseInt of "" throws; text such as
            // "12a" is stored as 0 too.
            model.setFromDate( Integer.parseInt( fromDateField.getText() ) );
        }catch( NumberFormatException e ){
            model.setFromDate( 0 );
        }
        try{
            model.setToDate( Integer.parseInt( toDateField.getText() ) );
        }catch( NumberFormatException e ){
            model.setToDate( 0 );
        }
        // The model's argument update runs only after all the key and date fields are stored.
        model.updateArgs();
        super.update();
    }

    /**
     * The fields are dropped before the base tears the panel down; until createPanel runs again,
     * update and the getters have no fields.
     */
    public void destroyPanel(){
        carrierField = null;
        tkCarrierField = null;
        nameField = null;
        fromDateField = null;
        toDateField = null;
        argFields = null;
        super.destroyPanel();
    }

    public JTextField getCarrierField() {
        return carrierField;
    }
    public JTextField getTkCarrierField() {
        return tkCarrierField;
    }
    public JTextField getNameField() {
        return nameField;
    }
    public JTextField getFromDateField() {
        return fromDateField;
    }
    public JTextField getToDateField() {
        return toDateField;
    }
    public List getArgFields() {
        return argFields;
    }
}
