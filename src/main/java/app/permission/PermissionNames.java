/*
 * Builds a map from each permission's system name to its display label by walking every permission
 * group the PackageManager reports and the permissions in each group. Permissions that belong to
 * no group are not included. Any exception stops the walk and returns the entries gathered so far,
 * so the result can be partial or empty.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 类功能描述：获取权限名称。
 *
 */
public abstract class PermissionNames {

    /**
     * 方法描述：获取权限名称集合<br/>
     * 完整描述：获取权限名称集合（从系统权限设置中提取权限名称）
     *
     */
    public static Hashtable<String, String> getPermissionNames(Context context) {
        Hashtable<String, String> permissionNames = new Hashtable<String, String>();
        try {
            final PackageManager pm = context.getPackageManager();
            final Iterator<PermissionGroupInfo> i = pm.getAllPermissionGroups(
                    0).iterator();
            PermissionGroupInfo pgi;
            while (i.hasNext()) {
                pgi = i.next();
                pm.getPermissionGroupInfo(pgi.name, 0).loadLabel(pm)
                        .toString();

                for (PermissionInfo pi : pm.queryPermissionsByGroup(pgi.name,
                        0)) {
                    final String permissionName = pi.loadLabel(pm).toString();
                    // A name seen again overwrites the earlier entry in the Hashtable.
                    permissionNames.put(pi.name, permissionName);
                }
            }
        } catch (Exception e) {

        }
        return permissionNames;
    }

}
