// Stand-in for the platform class kd.bos.db.tx.TX: opens transaction scopes; each scope is a harmless TXHandle.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    /**
     * Unlike the platform, where this scope commits or rolls back apart from any enclosing one,
     * here it is the same empty handle as required().
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
