/*
 * Holds one role's identity (id, name, server) together with an activity id and a type, all as
 * strings. The fields are public and also have getters and setters, so code may reach the same
 * values either way.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The role the Facebook activity requests are sent for, with the activity and list type at hand.
 */
public class RoleBean {

    /**
     * A new RoleBean has null in every field until a setter or a direct assignment fills it.
     */
    public String role_id;
    public String role_name;
    public String server_id;
    public String activity_id;
    public String type;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
