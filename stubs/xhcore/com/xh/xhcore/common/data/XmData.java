/**
 * Stand-in for the xhcore framework's XmData: access to the signed-in user, read through the
 * account provider with the application context.
 */
package com.xh.xhcore.common.data;

import com.xh.xhcore.common.base.XhBaseApplication;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;

public class XmData {
    private XmData() {
    }

    /** The signed-in user, or null when there is none. */
    public static CPVDUser getUser() {
        return CPVDUserData.getUser(XhBaseApplication.mContext);
    }
}
