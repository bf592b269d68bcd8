/*
 * Maps Android permission strings to Chinese display names for showing to the user. The table is
 * filled once, when the object is initialised, and permissions not in it are silently dropped.
 * getPermissionNames joins the result of getPermissionNameSet, so duplicates collapse, but the
 * HashSet gives no fixed order.
 */
package com.xh.assist.manager

import android.Manifest

object PermissionManager {
    private val TAG = "PermissionManager"
    private val permissionMap: HashMap<String, String> = HashMap<String, String>()

    init {
        permissionMap[Manifest.permission.WRITE_EXTERNAL_STORAGE] = "访问存储空间"
        permissionMap[Manifest.permission.READ_PHONE_STATE] = "读取手机状态"
        permissionMap[Manifest.permission.ACCESS_FINE_LOCATION] = "获取位置"
        permissionMap[Manifest.permission.CAMERA] = "打开相机"
    }

    /**
     * 获取权限对应的权限名: 访问存储空间, 读取手机状态, 获取位置, 打开相机
     *
     */
    fun getPermissionNames(permissions: List<String>): String {
        val permissionNames = StringBuilder()
        for ((index, name) in getPermissionNameSet(permissions).withIndex()) {
            // A comma goes before every name except the first, so two names give "A,B" and an
            // empty or unmatched list gives an empty string.
            if (index > 0) {
                permissionNames.append(",$name")
            } else {
                permissionNames.append(name)
            }
        }
        return permissionNames.toString()
    }

    /**
     * 获取权限对应的权限名: 访问存储空间, 读取手机状态, 获取位置, 打开相机
     *
     */
    fun getPermissionNameSet(permissions: List<String>): Collection<String> {
        val permissionNameSet: MutableSet<String> = HashSet()
        for (permission in permissions) {
            val permissionName = permissionMap[permission]
            // Skips permissions missing from the table, which return null here.
            if (!permissionName.isNullOrEmpty()){
                permissionNameSet.add(permissionName)
            }
        }
        return permissionNameSet
    }
}
