// Stands in for the Alibaba JAQ SDK's exception (only what unnamed/SecurityHelper needs).
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    public JAQException(int errorCode) {
        super("security error " + errorCode);
    }
}
