/*
 * Holds only a public static RoleManager reference and no behavior.
 */
package com.talvalio.sdk.role;

/**
 * 提交角色<br>
 */
public final class RoleManager {
    public static RoleManager instance;
}
