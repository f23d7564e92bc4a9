// Stand-in for the platform class kd.bos.dataentity.entity.PkSnapshotSet: the pk snapshots of a loaded object.
package kd.bos.dataentity.entity;

import java.util.List;

public class PkSnapshotSet {

    public List<PkSnapshot> Snapshots;
}
