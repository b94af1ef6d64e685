package jp.quadevex.gnp.prubae;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/*
 * A class PrubaeController is an abstract class in MVC.
 */
public abstract class PrubaeController implements ActionListener, Cloneable{

    protected DefaultMutableTreeNode treeNode   = null;
    /* Logical unit panel. */
    protected JPanel                 panel      = null;
    protected PrubaeModel            model      = null;
    protected PrubaeView             view       = null;
    protected Prubae                 editor     = null;
    private JTextField                commentField      = null;
    
    /**
     * The tree node holds this controller as its user object, so the tree shows it through
     * toString().
     */
    public void initialize(){
        setTreeNode( new DefaultMutableTreeNode( this ) );
    }

    /*
     * Open the unit in the editing panel.
     */
    public void open(){
        // The previous controller is closed first so that its comment text is written back to its
        // model before its panel is removed.
        PrubaeController old = getEditor().getController();
        if( old != null && old != this ){
            old.close();
        }
        getEditor().setController( this );
        
        /* If this is the first open(), create panel. */
        if( getPanel() == null ){
            createPanel();
        }

        getEditor().getPartPanel().add( getPanel() );
        getView().display();
    }
    
    /**
     * This method is only called from an original 'open()' method of other controller.
     * never call this from anywhere else.
     */
    public void close(){
        if( getPanel() != null ){
            // update() reads the comment field, so it must run before destroyPanel() sets that
            // field to null.
            update();
            getModel().closeUI();
            getEditor().setController( null );
            getEditor().getPartPanel().remove( getPanel() );
        }
        destroyPanel();
    }

    /**
     * Update panel information.<br>
     * Called from close().
     */
    public void update(){
        // This needs the comment field, so it only works while the panel exists.
        getModel().setComment( getCommentField().getText() );
        getView().display();
    }

    /*
     * createPanel() and destroyPanel() are always called as a pair.
     */
    public void createPanel(){
        setPanel( new JPanel() );
        getPanel().setLayout( new BoxLayout( getPanel(), BoxLayout.Y_AXIS));
        
        setCommentField( new JTextField() );
        getCommentField().setEditable( true );

        JPanel commentPanel = new JPanel();
        commentPanel.setLayout( new BoxLayout( commentPanel, BoxLayout.X_AXIS) );
        JLabel commentLabel = new JLabel( "C : " );
        commentPanel.add( commentLabel );
        JScrollPane commentScrollPane = new JScrollPane();
        commentScrollPane.getViewport().add( getCommentField() );
        commentScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        commentPanel.add( commentScrollPane );
        getPanel().add( commentPanel );
    }

    /*
     * Called from close().
     */
    public void destroyPanel(){

        if( getPanel() != null ){
            getPanel().removeAll();
        }
        setPanel( null );
        setCommentField( null );
        
    }

    public void insertTreeNode( DefaultMutableTreeNode parentTreeNode, TreeNode childTreeNode ) {

        int index;
        // This node is inserted at the child's index, so it lands just before the child and the
        // child moves down one place. The selection stays on the child.
        index = parentTreeNode.getIndex( childTreeNode );
        parentTreeNode.insert( getTreeNode(), index );
        if( getEditor().getTreeModel() != null ){
            getEditor().getTreeModel().reload( parentTreeNode );
        }
        getEditor().setTreeSelection( (DefaultMutableTreeNode)childTreeNode );
    }

    public void addTreeNode( DefaultMutableTreeNode parentTreeNode ) {
        parentTreeNode.add( getTreeNode() );
        if( getEditor().getTreeModel() != null ) {
             getEditor().getTreeModel().reload( parentTreeNode );
        }
    }

    public void swapTreeNode( DefaultMutableTreeNode parentTreeNode, TreeNode childTreeNode ) {
        int index;
        // This node takes the child's place at the same index, and then the selection moves to
        // this node.
        index = parentTreeNode.getIndex( childTreeNode );
        parentTreeNode.remove( index );
        parentTreeNode.insert( getTreeNode(), index );
        if( getEditor().getTreeModel() != null ){
            getEditor().getTreeModel().reload( parentTreeNode );
        }
        getEditor().setTreeSelection( getTreeNode() );
    }

    public void deleteTreeNode(){
        DefaultMutableTreeNode parentTreeNode;
        if( getTreeNode() == null ){
            return;
        }
        // The parent is read before removeFromParent(), because removal clears it and the model
        // still has to reload that parent.
        parentTreeNode = (DefaultMutableTreeNode)getTreeNode().getParent();
        getTreeNode().removeFromParent();
        setTreeNode( null );
        if( getEditor().getTreeModel() != null ){
            getEditor().getTreeModel().reload( parentTreeNode );
        }
    }

    public void actionPerformed( ActionEvent ae ){

    }

    public String toString(){
        // This is the label shown in the tree, so the model must be set before the node is
        // displayed.
        return model.toString();
    }

    protected void deleteAndUp(){
        PrubaeController controller;
        DefaultMutableTreeNode parentNode;
        // The parent controller and tree node are read before getModel().delete() runs. Opening
        // the parent then closes this controller through open().
        controller = getModel().getParent().getController();
        parentNode = (DefaultMutableTreeNode)getTreeNode().getParent();
        getModel().delete();
        controller.getEditor().setController( controller );
        controller.getEditor().setView( controller.getView() );
        controller.open();
        if( parentNode != null ){
            controller.getEditor().setTreeSelection( parentNode );
        }
        return;
    }

    /**
     * The original clone() method.
     * This cannot work only with super.clone().
     * Need specialized method in sub-class, in case that sub controller has
     * other GUI components
     */
    public Object clone(){
        PrubaeController pc = null;
        try{
            pc = (PrubaeController)super.clone();
        }catch( CloneNotSupportedException e ){
            return null;
        }
        // The copy gets its own tree node with no parent or children.
        if( getTreeNode() != null ){
            pc.setTreeNode( (DefaultMutableTreeNode)getTreeNode().clone() );
        }
        // The copy has no panel or comment field yet, so its first open() creates them and it
        // shares no Swing components with the original. The model, view and editor references
        // are still shared.
        if( getPanel() != null ){
            pc.setPanel( null );
        }
        if( getCommentField() != null ){
            pc.setCommentField( null );
        }
        return pc;
    }
    
    /**
     * @param theTreeNode The treeNode to set.
     */
    public void setTreeNode( DefaultMutableTreeNode theTreeNode ) {
        treeNode = theTreeNode;
    }
    /**
     * @return DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }
    /**
     * @param thePanel The panel to set.
     */
    public void setPanel( JPanel thePanel ) {
        panel = thePanel;
    }
    /**
     * @return JPanel
     */
    public JPanel getPanel() {
        return panel;
    }
    /**
     * @param theModel The model to set.
     */
    public void setModel( PrubaeModel theModel ) {
        model = theModel;
    }
    /**
     * @return Model
     */
    public PrubaeModel getModel() {
        return model;
    }
    /**
     * @param theView The view to set.
     */
    public void setView( PrubaeView theView ) {
        view = theView;
    }
    /**
     * @return View
     */
    public PrubaeView getView() {
        return view;
    }
    /**
     * @param theEditor The editor to set.
     */
    public void setEditor( Prubae theEditor ) {
        editor = theEditor;
    }
    /**
     * @return Editor
     */
    public Prubae getEditor() {
        return editor;
    }
    /**
     * @param theCommentField The comment field to set.
     */
    public void setCommentField(JTextField theCommentField) {
        commentField = theCommentField;
    }
    /**
     * @return JTextField
     */
    public JTextField getCommentField() {
        return commentField;
    }

}
