/*
 * Unchecked exception with an optional message, passed straight to RuntimeException.
 */
package cn.zenlatec.exception;

/**
 * @description: 注册类异常
 **/
public class RegisterException extends RuntimeException {

    public RegisterException() {
        super();
    }

    public RegisterException(String msg) {
        super(msg);
    }

}
