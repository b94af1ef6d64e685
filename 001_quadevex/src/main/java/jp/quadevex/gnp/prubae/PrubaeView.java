package jp.quadevex.gnp.prubae;

import java.util.List;

/*
 * A class PrubaeView is an abstract class in MVC: it shows its model in the controller's panel
 * and in the editor's tree.
 */
public abstract class PrubaeView implements Cloneable {

    protected Prubae           editor     = null;
    protected PrubaeModel      model      = null;
    protected PrubaeController controller = null;

    /**
     * Shows the model's comment in the comment field, its label in the tree, and lays the part
     * panel out again.
     */
    public void display(){
        if( getController().getCommentField() != null ){
            getController().getCommentField().setText( getModel().getComment() );
        }
        if( getController().getTreeNode() != null ){
            getEditor().getTreeModel().nodeChanged( getController().getTreeNode() );
        }
        getEditor().getPartPanel().revalidate();
        getEditor().getPartPanel().repaint();
    }

    /**
     * Puts the panel of each value whose UI is open into the controller's panel, below the ones
     * already there, and shows the value.
     */
    protected void displayValues( List values ){
        if( values == null || getController().getPanel() == null ){
            return;
        }
        for( int i = 0; i < values.size(); i++ ){
            if( !(values.get( i ) instanceof PrubaeModel) ){
                continue;
            }
            PrubaeModel value = (PrubaeModel)values.get( i );
            if( value.getController() == null || value.getController().getPanel() == null ){
                continue;
            }
            if( !getController().getPanel().isAncestorOf( value.getController().getPanel() ) ){
                getController().getPanel().add( value.getController().getPanel() );
            }
            value.getView().display();
        }
    }

    /**
     * The copy shares model, controller and editor until the caller relinks them.
     */
    public Object clone(){
        try{
            return super.clone();
        }catch( CloneNotSupportedException e ){
            return null;
        }
    }

    public void setEditor( Prubae theEditor ) {
        editor = theEditor;
    }
    public Prubae getEditor() {
        return editor;
    }
    public void setModel( PrubaeModel theModel ) {
        model = theModel;
    }
    public PrubaeModel getModel() {
        return model;
    }
    public void setController( PrubaeController theController ) {
        controller = theController;
    }
    public PrubaeController getController() {
        return controller;
    }
}
