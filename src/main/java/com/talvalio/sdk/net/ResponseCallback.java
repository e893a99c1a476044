package com.talvalio.sdk.net;

/**
 * The base that the SDK's callbacks extend; each answers both onSuccess and onFailure.
 */
public abstract class ResponseCallback implements NetCallback {
}
