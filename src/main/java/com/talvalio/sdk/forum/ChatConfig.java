/*
 * Singleton holding the customer chat page address as a public field that callers may read or
 * replace.
 */
package com.talvalio.sdk.forum;

public final class ChatConfig {
    public String url = "http://im.dev.service.example/chatIndex?kefu_id=support01&ent_id=2";

    private static ChatConfig instance;

    public synchronized static ChatConfig getInstance() {
        if (null == instance) {
            instance = new ChatConfig();
        }
        return instance;
    }
}
