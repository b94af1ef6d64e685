package jp.quadevex.gnp.prubae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.tree.DefaultMutableTreeNode;

import jp.quadevex.gnp.rulebase.xml.PrubaeReaderXml;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J3: the editor on a rule, as its window works it (no display needed: the window is not shown).
 */
class PrubaeTest {

    @TempDir
    Path dir;

    @Test
    void editsAValueThroughItsPickerAndSaves() throws Exception {
        Path rule = dir.resolve("rule.xml");
        Files.copy(Paths.get(getClass().getResource("/rulebase/spa/SPA(NH,JL)20060101.xml").toURI()), rule);
        Prubae editor = new Prubae();
        editor.initialize();
        PrubaeReader reader = new PrubaeReaderXml();
        reader.setEditor(editor);
        reader.read(rule.toString());
        editor.setUrlname(rule.toString());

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
