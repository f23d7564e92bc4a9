// Stand-in for the platform class kd.bos.service.upgrade.IUpgradeService: a step the platform runs after an upgrade SQL file.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
