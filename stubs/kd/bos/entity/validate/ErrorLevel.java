// Stand-in for the platform class kd.bos.entity.validate.ErrorLevel: the level of a validation message.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Info, Warning, Error, FatalError
}
