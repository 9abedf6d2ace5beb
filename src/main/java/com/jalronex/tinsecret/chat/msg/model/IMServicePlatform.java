/*
 * Models one node of a customer service platform tree and builds it from JSON. parseJson reads the
 * node's own fields and then takes one of two paths. A node flagged as having children parses its
 * children array recursively into more nodes. Any other node reads its staffs array into
 * IMServiceMember entries that hold only id and name. A parsed node therefore carries either
 * children or staff, and the other list stays empty.
 */
package com.jalronex.tinsecret.chat.msg.model;

import com.jalronex.tinsecret.chat.utils.StrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服平台信息
 */
public class IMServicePlatform implements Serializable {
    private Long id;
    private String name;
    private String avatar;
    private boolean hasChild;
    /**
     * Both lists start empty rather than null, but the setters replace them with whatever list is
     * passed, including null.
     */
    private List<IMServicePlatform> children = new ArrayList<>();
    private List<IMServiceMember> staffs = new ArrayList<>();
    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<IMServicePlatform> getChildren() {
        return children;
    }

    public void setChildren(List<IMServicePlatform> children) {
        this.children = children;
    }

    public List<IMServiceMember> getStaffs() {
        return staffs;
    }

    public void setStaffs(List<IMServiceMember> staffs) {
        this.staffs = staffs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Throws JSONException when a key read here, such as id, name, avatar or description, is
     * absent, because org.json's getLong and getString throw on missing keys; an exception in any
     * child aborts the whole parse.
     */
    public static IMServicePlatform parseJson(JSONObject object) throws JSONException {
        long id;
        String name;
        String avatar;
        String description;
        boolean hasChild;
        List<IMServicePlatform> children = new ArrayList<>();
        List<IMServiceMember> staffs = new ArrayList<>();

        id = object.getLong("id");
        name = StrUtil.isNull(object.getString("name")) ? "" : object.getString("name");
        avatar = StrUtil.isNull(object.getString("avatar")) ? "" : object.getString("avatar");
        description = StrUtil.isNull(object.getString("description")) ? "" : object.getString("description");
        // A value that StrUtil.isNull rejects counts as false; otherwise getBoolean accepts a JSON
        // boolean or the strings true/false. For example, hasChildren true with a children array
        // of two objects yields two nested nodes and no staff.
        hasChild = StrUtil.isNull(object.getString("hasChildren")) ? false : object.getBoolean("hasChildren");
        if (hasChild) {
            if (!StrUtil.isNull(object.getString("children"))) {
                JSONArray childrenArray = object.getJSONArray("children");
                for (int k = 0; k < childrenArray.length(); k++) {
                    IMServicePlatform childrenBean = parseJson(childrenArray.getJSONObject(k));
                    children.add(childrenBean);
                }
            }
        } else {
            if (!StrUtil.isNull(object.getString("staffs"))) {
                JSONArray array = object.getJSONArray("staffs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Staff entries keep only id and name; any other fields in the staff object
                    // are ignored.
                    long staffId = jsonObject.getLong("id");
                    String staffName = StrUtil.isNull(jsonObject.getString("name")) ? "" : jsonObject.getString("name");
                    IMServiceMember imServiceMember = new IMServiceMember();
                    imServiceMember.setId(staffId);
                    imServiceMember.setName(staffName);
                    staffs.add(imServiceMember);
                }
            }
        }

        IMServicePlatform platformBean = new IMServicePlatform();
        platformBean.setId(id);
        platformBean.setName(name);
        platformBean.setAvatar(avatar);
        platformBean.setDescription(description);
        platformBean.setHasChild(hasChild);
        platformBean.setStaffs(staffs);
        platformBean.setChildren(children);
        return platformBean;
    }

}
