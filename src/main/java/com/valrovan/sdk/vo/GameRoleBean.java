/*
 * Plain holder for the role data the game reports: server id, level, role name and role id. All
 * four are strings with no checks, so any of them may be null until it is set.
 */
package com.valrovan.sdk.vo;

public class GameRoleBean {
    private String server_id;
    private String level;
    private String rolename;
    private String roleid;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
