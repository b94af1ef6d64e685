package jp.quadevex.gnp.prubae;

/**
 * Reads a rule into the editor's model.
 */
public interface PrubaeReader {
    public void setEditor(Prubae editor);
    public void read(String filename);
}
