package jp.quadevex.gnp.prorate.export;

/**
 * The proration service: prorates every sector of an audit and returns it.
 */
public interface Prorate {
    public ProrateAudit prorate(ProrateAudit audit) throws ProrateException;
}
