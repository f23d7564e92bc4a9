// Stand-in for the platform class kd.bos.log.api.ILogService: the operation-log service reached through ServiceFactory.
package kd.bos.log.api;

public interface ILogService {

    void addLog(OpLogAppInfo logInfo);
}
