/*
 * Role data that the game passes as JSON to valrovanSetRoleData. Gson fills the fields by their
 * exact names, and every value, level included, is kept as text.
 */
package com.valrovan.sdk.vo;

public class GameRoleBean {

    private String type;
    private String server_id;
    private String server_name;
    private String roleid;
    private String rolename;
    private String level;

    public String getType() {
        return type;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getLevel() {
        return level;
    }
}
