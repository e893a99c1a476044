package com.talvalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.ysdk.YsdkPlugin;

import org.junit.Test;

public class SdkCoreTest extends SdkTestBase {

    @Test
    public void loginThroughPickerGivesTheUser() {
        startAndLogin();
        assertTrue(ChannelSdkManager.getPlugin() instanceof YsdkPlugin);
        assertEquals("u_", ChannelSdkManager.getInstance().getUserInfo().getUid().substring(0, 2));
    }
}
