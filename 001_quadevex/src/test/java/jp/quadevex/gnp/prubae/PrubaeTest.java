package jp.quadevex.gnp.prubae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gnu.lists.LList;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.xml.PrubaeReaderXml;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor on a rule, as its window works it (no display needed: the window is not shown).
 */
class PrubaeTest {

    @TempDir
    Path dir;

    @Test
    void editsAValueThroughItsPickerAndSaves() throws Exception {
        Path rule = copy("/rulebase/spa/SPA(NH,JL)20060101.xml");
        Prubae editor = open(new Prubae(), rule);

        // The tree shows the statements, with the text built from the lists.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)editor.getTreeModel().getRoot();
        assertEquals("NH sectors on JL tickets", root.toString());
        assertTrue(find(root, "=($FROM \"NYC\")") != null);
        assertTrue(find(root, "Amount(JPY 15000.0)") != null);
        DefaultMutableTreeNode discount = find(root, "DISCSRP(90.0)");

        // Selecting the statement shows the picker of its value, fed from the lists.
        editor.setTreeSelection(discount);
        PrubaeController statement = editor.getController();
        assertTrue(editor.getPartPanel().isAncestorOf(statement.getPanel()));
        PrubaeModel value = (PrubaeModel)((PrubaeModelDoStatement)statement.getModel()).getValues().get(0);
        PrubaeControllerValueStatement picker = (PrubaeControllerValueStatement)value.getController();
        assertTrue(statement.getPanel().isAncestorOf(picker.getPanel()));
        JComboBox box = picker.getFunctionBox();
        assertEquals("Number", box.getSelectedItem());
        assertTrue(((javax.swing.DefaultComboBoxModel)box.getModel()).getIndexOf("$DISCOUNT") > 0);
        assertEquals("90.0", picker.getNumberField().getText());

        // An edit in the picker is in the saved file, and the statement's label follows it.
        picker.getNumberField().setText("80");
        editor.save();
        String saved = new String(Files.readAllBytes(rule));
        assertTrue(saved.contains("<number value=\"80.0\" />"), saved);
        assertEquals("DISCSRP(80.0)", ((PrubaeModelDoStatement)statement.getModel()).getStatement());
    }

    /**
     * The picker of a value, on lists that also hold a function whose arguments the user counts,
     * of two types, and a variable that is only set.
     */
    @Test
    void picksAFunctionAndCountsItsArguments() throws Exception {
        LList fareBy = Lisp.read(new StringReader("((2100 \"Fare_by\" \"Fare_by\" \"number\" -1 \"string\" \"number\"))"));
        LList rate = Lisp.read(new StringReader("((1282 \"$RATE\" \"$RATE\" \"setnumber\" 0))"));
        Prubae editor = open(new Prubae() {
            public LList getValueList() {
                return Lisp.append(super.getValueList(), fareBy);
            }
            public LList getSetvarList() {
                return rate;
            }
        }, copy("/rulebase/spa/SPA(NH,JL)20060101.xml"));
        editor.setTreeSelection(find((DefaultMutableTreeNode)editor.getTreeModel().getRoot(), "DISCSRP(90.0)"));
        PrubaeModelValueStatement value = (PrubaeModelValueStatement)((PrubaeModelDoStatement)editor.getController().getModel()).getValues().get(0);
        PrubaeControllerValueStatement picker = (PrubaeControllerValueStatement)value.getController();

        // A function of any number of arguments asks for the count.
        picker.getFunctionBox().setSelectedItem("Multival");
        assertTrue(picker.getArgsCountPanel().isVisible());
        // A negative count is not taken; a count makes that many arguments, of any type when the
        // entry lists none.
        picker.getArgsCountField().setText("-1");
        picker.getArgsCountButton().doClick();
        assertEquals(0, value.getValues().size());
        picker.getArgsCountField().setText("2");
        picker.getArgsCountButton().doClick();
        assertEquals(2, value.getValues().size());

        // An argument added to those there gets the type of its own place.
        picker.getFunctionBox().setSelectedItem("Fare_by");
        picker.getArgsCountField().setText("1");
        picker.getArgsCountButton().doClick();
        picker.getArgsCountField().setText("2");
        picker.getArgsCountButton().doClick();
        PrubaeModelValue second = (PrubaeModelValue)value.getValues().get(value.getValues().size() - 1);
        assertEquals(0.0, second.getValues().get(0));

        // A variable that is only set is picked as the others are.
        picker.getFunctionBox().setSelectedItem("$RATE");
        assertEquals("$RATE", value.getStatement());
        assertTrue(value.check(new Vector()));
    }

    /**
     * A value takes the argument count and the code of the entry it names, whatever the number of
     * updates.
     */
    @Test
    void aValueTakesTheArgumentsAndCodeOfItsEntry() throws Exception {
        // A function of two arguments (Interval) gets both at once.
        Prubae editor = open(new Prubae(), copy("/rulebase/spa/SPA(NH,JL)20060101.xml"));
        PrubaeModelValueStatement interval = new PrubaeModelValueStatement();
        interval.setRegist((short)322);
        interval.initialize(editor, null, null);
        interval.updateStatement();
        assertEquals(2, interval.getValues().size());

        // The second argument of an EXTF keeps the code after it (0x0601) over updates.
        Path rule = Files.write(dir.resolve("two.xml"), ("<rule><extf name=\"TWO\" type=\"action\">"
            + "<extf-args><extf-arg name=\"$$A\"/><extf-arg name=\"$$B\"/></extf-args>"
            + "<action-statement><funcall name=\"Discount\"><variable name=\"$$B\"/></funcall></action-statement>"
            + "</extf></rule>").getBytes());
        editor = open(new Prubae(), rule);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)editor.getTreeModel().getRoot();
        editor.setTreeSelection(root);
        editor.setTreeSelection(find(root, "Discount($$B)"));
        editor.refresh();
        editor.refresh();
        PrubaeModel b = (PrubaeModel)((PrubaeModelDoStatement)editor.getController().getModel()).getValues().get(0);
        assertEquals(0x0601, b.getRegist());
    }

    /**
     * A judgement by an extension function that the lists do not hold fails the rule's check.
     */
    @Test
    void aJudgementByAnUnknownFunctionFailsTheCheck() throws Exception {
        Path rule = Files.write(dir.resolve("rule.xml"), ("<rule><spa carrier=\"NH\" tkCarrier=\"JL\" validStart=\"20060101\" validEnd=\"20991231\">"
            + "<actions><if><judge-statement><funcall name=\"MYJUDGE\"><string value=\"Y\"/></funcall></judge-statement>"
            + "<then><action-statement><funcall name=\"Srp\"/></action-statement></then><else/></if></actions>"
            + "</spa></rule>").getBytes());
        Prubae editor = open(new Prubae(), rule);
        List errors = new Vector();
        assertFalse(editor.getModel().check(errors));
        assertEquals("illegal function code 2559", errors.get(0));
    }

    /**
     * A copy of a statement, as the clone of its model.
     */
    @Test
    void copiesAStatement() throws Exception {
        Prubae editor = open(new Prubae(), copy("/prubae/elements.xml"));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)editor.getTreeModel().getRoot();

        // A copy holds the plain constants of its arguments.
        PrubaeModelDoStatement percent = (PrubaeModelDoStatement)((PrubaeController)find(root, "50.0% of Amount(USD 100.0)").getUserObject()).getModel();
        assertEquals(percent.getValues(), ((PrubaeModelDoStatement)percent.clone()).getValues());

        // The copy of an open statement opens with its own panel: its comment and its value's
        // picker in it. Closed, it keeps its statement and comment.
        editor.setTreeSelection(find(root, "ninety"));
        PrubaeModelDoStatement copy = (PrubaeModelDoStatement)editor.getController().getModel().clone();
        copy.getController().open();
        JPanel panel = copy.getController().getPanel();
        assertTrue(panel.isAncestorOf(copy.getController().getCommentField()));
        assertEquals("ninety", copy.getController().getCommentField().getText());
        assertTrue(panel.isAncestorOf(((PrubaeModel)copy.getValues().get(0)).getController().getPanel()));
        editor.setTreeSelection(root);
        assertEquals("Discount(90.0)", copy.getStatement());
        assertEquals("ninety", copy.getComment());
    }

    private Path copy(String resource) throws Exception {
        Path rule = dir.resolve("rule.xml");
        Files.copy(Paths.get(getClass().getResource(resource).toURI()), rule);
        return rule;
    }

    /**
     * The editor on the rule, as Prubae.main opens it, without the window.
     */
    private Prubae open(Prubae editor, Path rule) {
        editor.initialize();
        PrubaeReader reader = new PrubaeReaderXml();
        reader.setEditor(editor);
        reader.read(rule.toString());
        editor.setUrlname(rule.toString());
        return editor;
    }

    private DefaultMutableTreeNode find(DefaultMutableTreeNode root, String label) {
        Enumeration nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if (node.toString().equals(label)) {
                return node;
            }
        }
        return null;
    }
}
