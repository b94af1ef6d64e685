/*
 * Command-line tool that reads a rulebase from the XML file named by the first argument and writes
 * it back as XML to the path in the second. The reader and writer share one initialized Prubae
 * editor, so whatever model the reader loads is what the writer saves.
 */
import jp.quadevex.gnp.prubae.Prubae;
import jp.quadevex.gnp.prubae.PrubaeModelFunction;
import jp.quadevex.gnp.prubae.PrubaeReader;
import jp.quadevex.gnp.prubae.PrubaeWriter;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.xml.PrubaeReaderXml;
import jp.quadevex.gnp.rulebase.xml.PrubaeWriterXml;

public class RulebaseXml2Xml {
    public static void main(String[] args) {
        PrubaeWriter writer = new PrubaeWriterXml();
        PrubaeReader reader = new PrubaeReaderXml();
        Prubae editor = new Prubae();
        editor.initialize();
        writer.setEditor(editor);
        reader.setEditor(editor);

        String infile = args[0];
        String outfile = args[1];

        reader.read(infile);
        PrubaeModelFunction model = (PrubaeModelFunction)editor.getModel();
        // A second argument not ending in ".xml" is treated as a directory, and the file name
        // comes from the loaded model's toFilename().
        if ( !outfile.endsWith(".xml") ) {
            outfile += "/";
            outfile += model.toFilename();
        }
        
        System.err.println("outfile = " + outfile);
        try {
            writer.write(outfile);
        } catch (ProrateRulebaseException e) {
            e.printStackTrace();
        }
    }
}
