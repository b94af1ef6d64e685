package jp.quadevex.gnp.prubae;

import gnu.lists.LList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.xml.PrubaeReaderXml;
import jp.quadevex.gnp.rulebase.xml.PrubaeWriterXml;

/**
 * The rule-base editor: the tree of the rule's statements, and the part panel where the
 * selected node's controller shows its panel. The functions, variables and constants that the
 * value pickers offer come from the lists in LISTS_RESOURCE; every entry reads
 * (regist label name type argc argtypes...).
 */
public class Prubae implements TreeSelectionListener, ActionListener {

    static final String LISTS_RESOURCE = "jp/quadevex/gnp/prubae/prubae-lists.scm";

    private PrubaeModel      model      = null;
    private PrubaeController controller = null;
    private PrubaeView       view       = null;
    private DefaultTreeModel treeModel  = null;
    private JTree            tree       = null;
    private JPanel           partPanel  = null;
    /* The file a save writes to. */
    private String           urlname    = null;

    private LList valueList    = null;
    private LList varList      = null;
    private LList savedVarList = null;
    private LList constList    = null;
    private LList setvarList   = null;
    private LList doList       = null;
    private LList judgeList    = null;

    /**
     * The tree and the part panel are made here; the window only by openWindow, so a converter
     * can use the editor without a display.
     */
    public Prubae() {
        treeModel = new DefaultTreeModel( new DefaultMutableTreeNode( "Rule" ) );
        tree = new JTree( treeModel );
        tree.addTreeSelectionListener( this );
        partPanel = new JPanel();
        partPanel.setLayout( new BoxLayout( partPanel, BoxLayout.Y_AXIS ) );
    }

    /**
     * Reads the lists: one list of sections (value, var, const, setvar, do, judge), each the
     * section's name followed by its entries. The var list read here is also kept as the saved
     * one, to which a rule's EXTF arguments are added.
     */
    public void initialize() {
        try {
            LList lists = Lisp.read( new InputStreamReader( Prubae.class.getClassLoader().getResourceAsStream( LISTS_RESOURCE ) ) );
            valueList = (LList)Lisp.cdr( Lisp.assoc( "value", lists ) );
            varList = (LList)Lisp.cdr( Lisp.assoc( "var", lists ) );
            savedVarList = varList;
            constList = (LList)Lisp.cdr( Lisp.assoc( "const", lists ) );
            setvarList = (LList)Lisp.cdr( Lisp.assoc( "setvar", lists ) );
            doList = (LList)Lisp.cdr( Lisp.assoc( "do", lists ) );
            judgeList = (LList)Lisp.cdr( Lisp.assoc( "judge", lists ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a rule read by a reader: links every model to this editor and its parent, and
     * builds the tree from the models' nodes.
     */
    public void setModel( PrubaeModel theModel ) {
        model = theModel;
        place( theModel, null, null, null );
        treeModel.setRoot( theModel.getController().getTreeNode() );
    }

    /**
     * Initializes the model below its parent, hangs its tree node under aNode, then does the
     * same for its children, so that a statement's values are ready before its text is built.
     * The thens and elses of an if and the common and action statements of a rule go under
     * nodes of their own.
     */
    void place( PrubaeModel aModel, PrubaeModel aParent, List aList, DefaultMutableTreeNode aNode ) {
        aModel.initialize( this, aParent, aList );
        DefaultMutableTreeNode node = null;
        if ( aModel.getController() != null ) {
            if ( aNode != null ) {
                aModel.getController().addTreeNode( aNode );
            }
            node = aModel.getController().getTreeNode();
        }
        if ( aModel instanceof PrubaeModelFunction ) {
            PrubaeModelFunction function = (PrubaeModelFunction)aModel;
            placeAll( function.getCommon(), function, folder( node, "Common" ) );
            placeAll( function.getActions(), function, folder( node, "Actions" ) );
        } else if ( aModel instanceof PrubaeModelIf ) {
            PrubaeModelIf ifModel = (PrubaeModelIf)aModel;
            place( ifModel.getCondition(), ifModel, null, node );
            placeAll( ifModel.getThens(), ifModel, folder( node, "Then" ) );
            placeAll( ifModel.getElses(), ifModel, folder( node, "Else" ) );
        } else if ( aModel instanceof PrubaeModelStatement ) {
            placeAll( ((PrubaeModelStatement)aModel).getValues(), aModel, node );
            ((PrubaeModelStatement)aModel).updateStatement();
        }
    }

    private void placeAll( List aList, PrubaeModel aParent, DefaultMutableTreeNode aNode ) {
        for ( int i = 0; aList != null && i < aList.size(); i++ ) {
            if ( aList.get( i ) instanceof PrubaeModel ) {
                place( (PrubaeModel)aList.get( i ), aParent, aList, aNode );
            }
        }
    }

    private DefaultMutableTreeNode folder( DefaultMutableTreeNode aNode, String aName ) {
        DefaultMutableTreeNode folder = new DefaultMutableTreeNode( aName );
        aNode.add( folder );
        return folder;
    }

    /**
     * Opens the part panel of the node selected in the tree.
     */
    public void valueChanged( TreeSelectionEvent e ) {
        Object node = tree.getLastSelectedPathComponent();
        if ( node instanceof DefaultMutableTreeNode
             && ((DefaultMutableTreeNode)node).getUserObject() instanceof PrubaeController ) {
            ((PrubaeController)((DefaultMutableTreeNode)node).getUserObject()).open();
        }
    }

    public void setTreeSelection( DefaultMutableTreeNode aNode ) {
        TreePath path = new TreePath( aNode.getPath() );
        tree.setSelectionPath( path );
        tree.scrollPathToVisible( path );
    }

    /**
     * Takes the open panel's input into the model and shows the result.
     */
    public void refresh() {
        if ( getController() != null ) {
            getController().update();
        }
    }

    /**
     * Keeps the file a save writes to: the file name of the rule with these keys, in the folder
     * of the current one. Other regist codes leave it as it is.
     */
    public void updateUrlname( short regist, String carrier, String tkCarrier, String name, int fromDate, int toDate ) {
        String filename = null;
        if ( regist == 0x0101 ) {
            filename = "SPA(" + carrier + "," + tkCarrier + ")" + fromDate + toDate + ".xml";
        } else if ( regist == 0x0102 ) {
            filename = "APDP(" + carrier + ")" + fromDate + toDate + ".xml";
        } else if ( regist == 0x0107 ) {
            filename = "EXTF(" + name + ").xml";
        } else if ( regist == 0x0108 ) {
            filename = "PART(" + name + ").xml";
        } else {
            return;
        }
        setUrlname( new File( new File( getUrlname() ).getParentFile(), filename ).getPath() );
    }

    /**
     * Writes the rule to urlname, after the open panel's input is taken into the model.
     */
    public void save() throws ProrateRulebaseException {
        refresh();
        PrubaeWriter writer = new PrubaeWriterXml();
        writer.setEditor( this );
        writer.write( getUrlname() );
    }

    /**
     * The File menu's Save.
     */
    public void actionPerformed( ActionEvent e ) {
        try {
            save();
        } catch ( ProrateRulebaseException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the editor: the tree on the left, the part panel on the right, Save in the File menu.
     */
    public void openWindow() {
        JFrame frame = new JFrame( "Prubae " + getUrlname() );
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu( "File" );
        JMenuItem saveItem = new JMenuItem( "Save" );
        saveItem.addActionListener( this );
        fileMenu.add( saveItem );
        menuBar.add( fileMenu );
        frame.setJMenuBar( menuBar );
        // At the top of a border layout the part panel keeps its own height.
        JPanel partPane = new JPanel( new BorderLayout() );
        partPane.add( partPanel, BorderLayout.NORTH );
        JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JScrollPane( tree ), new JScrollPane( partPane ) );
        splitPane.setDividerLocation( 350 );
        frame.getContentPane().add( splitPane );
        // Rows are expanded from the top, so the rows they open are expanded in turn.
        for ( int i = 0; i < tree.getRowCount(); i++ ) {
            tree.expandRow( i );
        }
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.setSize( 900, 600 );
        frame.setVisible( true );
    }

    /**
     * Opens the editor's window on the rule file given as the argument.
     */
    public static void main( String[] args ) {
        Prubae editor = new Prubae();
        editor.initialize();
        PrubaeReader reader = new PrubaeReaderXml();
        reader.setEditor( editor );
        reader.read( args[0] );
        editor.setUrlname( args[0] );
        editor.openWindow();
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
    public void setView( PrubaeView theView ) {
        view = theView;
    }
    public JPanel getPartPanel() {
        return partPanel;
    }
    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }
    public void setUrlname( String theUrlname ) {
        urlname = theUrlname;
    }
    public String getUrlname() {
        return urlname;
    }
    public LList getValueList() {
        return valueList;
    }
    public void setVarList( LList theVarList ) {
        varList = theVarList;
    }
    public LList getVarList() {
        return varList;
    }
    public LList getSavedVarList() {
        return savedVarList;
    }
    public LList getConstList() {
        return constList;
    }
    public LList getSetvarList() {
        return setvarList;
    }
    public LList getDoList() {
        return doList;
    }
    public LList getJudgeList() {
        return judgeList;
    }
}
