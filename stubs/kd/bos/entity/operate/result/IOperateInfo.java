// Stand-in for the platform class kd.bos.entity.operate.result.IOperateInfo: a message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
