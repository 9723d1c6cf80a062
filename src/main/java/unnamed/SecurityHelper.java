/*
 * Thin wrapper over the security component reached through SecurityProvider, which verifies, reads
 * and removes named data. Each call prints the stack trace of the component's SecException, then
 * rethrows it as a JAQException with the same error code.
 */
package unnamed;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.open.SecException;

/**
 * 安全组件
 */

public class SecurityHelper {
    private Context context;
    
    /**
     * Keeps the application context rather than the one passed in, so a short-lived context is not
     * held; a null context leaves the field null.
     */
    public SecurityHelper(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }
    
    public int verifySecureData(String name, String data) throws JAQException {
        try {
            // The component's int result is passed back unchanged.
            return SecurityProvider.getInstance(context).getSecurityComponent().verify(name, data);
        } catch (SecException e) {
            e.printStackTrace();
            throw new JAQException(e.getErrorCode());
        }
    }

    public String getSecureData(String name) throws JAQException {
        try {
            return SecurityProvider.getInstance(context).getSecurityComponent().get(name);
        } catch (SecException e) {
            e.printStackTrace();
            throw new JAQException(e.getErrorCode());
        }
    }

    public void removeSecureData(String name) throws JAQException {
        try {
            SecurityProvider.getInstance(context).getSecurityComponent().remove(name);
        } catch (SecException e) {
            e.printStackTrace();
            throw new JAQException(e.getErrorCode());
        }
    }
}
