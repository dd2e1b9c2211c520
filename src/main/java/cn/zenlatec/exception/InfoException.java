/*
 * Unchecked exception carrying only a message; LocalDataSource catches one from its first target
 * lookup.
 */
package cn.zenlatec.exception;

/**
 * @description: 提示信息异常
 **/
public class InfoException extends RuntimeException {

    public InfoException(String msg) {
        super(msg);
    }
}
