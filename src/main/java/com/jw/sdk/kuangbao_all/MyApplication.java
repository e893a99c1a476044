/*
 * Subclasses App with no members, so App's behaviour applies unchanged.
 */
package com.jw.sdk.kuangbao_all;

import com.juhe.mobile.sqhj.App;

public class MyApplication extends App {
}
