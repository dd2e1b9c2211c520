/*
 * Unchecked exception; MultipleSiteAsp throws it when the data source map is empty.
 */
package cn.zenlatec.exception;

/**
 * @description: 多数据源链接池为空异常
 **/
public class DataSourceNullPointException extends RuntimeException{

    public DataSourceNullPointException() {
        super();
    }

    public DataSourceNullPointException(String msg){
        super(msg);
    }
}
