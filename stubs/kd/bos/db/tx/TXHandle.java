// Stand-in for the platform class kd.bos.db.tx.TXHandle: a transaction scope; the in-memory store needs no rollback, so its calls change nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    TXHandle() {
    }

    public void markRollback() {
    }

    public void commit() {
    }

    @Override
    public void close() {
    }
}
