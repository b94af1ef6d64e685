/*
 * Runs RulebaseXml2Xml on each sample rule file and on the editor's element sample, each into its
 * own empty folder. For each, it checks that exactly one file comes out, named by the rule's keys,
 * and that the engine reads the same rule objects from it as from the input. It also checks that
 * an input that is not a rule fails with IllegalArgumentException caused by
 * ProrateRulebaseException.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateRuleObject;
import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.xml.XmlRulebase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RulebaseXml2Xml infile folder.
 */
class RulebaseXml2XmlTest {

    @TempDir
    Path dir;

    /**
     * Each sample rule file, and one with the other elements the editor reads, goes into the
     * folder under the rule's own file name, and reads back to the same rules.
     */
    @Test
    void convertsEachRuleIntoAFolderAndItReadsBackTheSame() throws Exception {
        List files = new Vector();
        for (String kind : new String[] {"spa", "apdp", "extf", "part"}) {
            // Rule files are found as classpath resources under /rulebase/<kind>.
            File[] rules = Paths.get(getClass().getResource("/rulebase/" + kind).toURI()).toFile().listFiles();
            for (int i = 0; i < rules.length; i++) {
                files.add(rules[i]);
            }
        }
        // The four sample folders hold five rule files between them, so a missing resource folder
        // fails here.
        assertEquals(5, files.size());
        files.add(Paths.get(getClass().getResource("/prubae/elements.xml").toURI()).toFile());
        for (int i = 0; i < files.size(); i++) {
            File in = (File)files.get(i);
            // One fresh folder per input, so listing it shows only that conversion's output.
            Path out = Files.createDirectory(dir.resolve("out" + i));
            RulebaseXml2Xml.main(new String[] {in.getPath(), out.toString()});
            File[] written = out.toFile().listFiles();
            assertEquals(1, written.length, in.getName());
            // A name XmlRulebase lists: kind, keys, then the valid dates of an SPA or APDP.
            String key = in.getName().substring(0, in.getName().indexOf(')') + 1);
            // Only letters, digits, parentheses and commas may come before ".xml".
            assertTrue(written[0].getName().matches("[a-zA-Z0-9(),]*\\.xml") && written[0].getName().startsWith(key), written[0].getName());
            assertEquals(rules(in), rules(written[0]), in.getName());
        }
    }

    @Test
    void aFileThatIsNotARuleGivesTheReadError() throws Exception {
        Path in = Files.write(dir.resolve("notes.xml"), "not a rule".getBytes());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> RulebaseXml2Xml.main(new String[] {in.toString(), dir.toString()}));
        assertTrue(e.getCause() instanceof ProrateRulebaseException);
    }

    /**
     * The rule objects the engine reads from the file, as they dump themselves.
     */
    private String rules(File file) throws Exception {
        XmlRulebase rulebase = new XmlRulebase();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        // Both the input and the output are read with the same factory, so any difference in the
        // resulting rule objects shows up in their dumps.
        List elements = rulebase.read(new FileReader(file));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // dump prints to System.out, so the output is captured while dumping and restored even if
        // a dump throws.
        System.setOut(new PrintStream(text));
        try {
            for (int i = 0; i < elements.size(); i++) {
                ((ProrateRuleObject)elements.get(i)).dump();
            }
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }
}
