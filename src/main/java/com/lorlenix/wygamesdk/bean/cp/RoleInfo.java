/*
 * A mutable holder for the role data a game passes to WyGame.commitRoleInfo. Every field is a
 * string, including the level and the create flag, and fields that are never set stay null.
 */
package com.lorlenix.wygamesdk.bean.cp;

public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String roleId;
    private String roleName;
    /**
     * The level is a string such as "9", with no numeric check here.
     */
    private String roleLev;
    // "1" when the role was just created
    private String isCreateRole;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getIsCreateRole() {
        return isCreateRole;
    }

    public void setIsCreateRole(String isCreateRole) {
        this.isCreateRole = isCreateRole;
    }
}
