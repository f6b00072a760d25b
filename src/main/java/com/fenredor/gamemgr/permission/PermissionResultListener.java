/*
 * Callback receiving the same arguments as an activity's permission result.
 */
package com.fenredor.gamemgr.permission;

public interface PermissionResultListener {
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults);
}
