package com.talvalio.sdk.callback;

/**
 * Given to a plug-in's onExit; the plug-ins here offer no exit dialog and call nothing on it.
 */
public interface ExitListener {
}
