/*
 * Checks by reflection that each no-argument Boolean method of PermissionSet answers FALSE on a
 * fresh DefaultQueueContext and TRUE once the account profile holds morePermissions plus the
 * method's name, even with value 0. isAllowed reads any other name the same way.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class PermissionSetTest {

    @Test
    public void eachFlagFollowsTheAccountProfile() throws Exception {
        DefaultQueueContext context = new DefaultQueueContext();
        PermissionSet permissions = context.getAccessControl().getPermissions();
        for (Method flag : PermissionSet.class.getDeclaredMethods()) {
            // The filter keeps the flag getters and skips isAllowed, which takes a parameter.
            if (flag.getReturnType() == Boolean.class && flag.getParameterCount() == 0) {
                assertEquals(flag.getName(), Boolean.FALSE, flag.invoke(permissions));
                context.getAccount().getProfile().setValue("morePermissions." + flag.getName(), 0);
                assertEquals(flag.getName(), Boolean.TRUE, flag.invoke(permissions));
            }
        }
        assertEquals(false, permissions.isAllowed("other"));
        context.getAccount().getProfile().setValue("morePermissions.other", 1);
        assertEquals(true, permissions.isAllowed("other"));
    }
}
