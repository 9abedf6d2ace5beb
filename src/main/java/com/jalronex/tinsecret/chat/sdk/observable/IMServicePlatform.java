/*
 * Holds one service account node: id, name, avatar, description, and either child nodes or a staff
 * list. It also builds such trees from JSON. parseJson reads the scalar fields, then follows
 * hasChildren. When that is true, it parses the children array recursively into nested instances.
 * Otherwise it reads the staffs array into members holding only an id and a name. A parsed node
 * therefore gets children or staffs, never both, and the other list stays empty.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务号帖子信息
 */

public class IMServicePlatform implements Serializable {

    private Long id;

    private String name;

    private String avatar;

    /**
     * 是否有子列表
     */
    private boolean hasChild;

    /**
     * Filled by parseJson only when hasChild is true; otherwise it stays empty.
     */
    private List<IMServicePlatform> children = new ArrayList<>();

    /**
     * 工作人员列表
     */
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
     * 服务号信息解析
     *
     * @param object
     * @return
     * @throws JSONException
     */
    public static IMServicePlatform parseJson(JSONObject object) throws JSONException {

        List<IMServicePlatform> children = new ArrayList<>();

        List<IMServiceMember> staffs = new ArrayList<>();

        // getString throws JSONException when a key is absent, so name, avatar, description,
        // hasChildren and the list key chosen below must all be present. The exception propagates
        // to the caller. Values that StrUtil.isNull reports as null become empty strings.
        long id = object.getLong("id");

        String name = StrUtil.isNull(object.getString("name")) ? "" : object.getString("name");

        String avatar = StrUtil.isNull(object.getString("avatar")) ? "" : object.getString("avatar");

        String description = StrUtil.isNull(object.getString("description")) ? "" : object.getString("description");

        // hasChildren is first fetched as a string for the StrUtil.isNull test and counts as false
        // in that case. Otherwise getBoolean accepts a boolean or the strings true and false.
        boolean hasChild = StrUtil.isNull(object.getString("hasChildren")) ? false : object.getBoolean("hasChildren");

        if (hasChild) {
            // For example,
            // {"id":1,...,"hasChildren":true,"children":[{"id":2,...,"hasChildren":false,"staffs":[{"id":7,"name":"A"}]}]}
            // yields node 1 with one child, node 2. Node 2's staffs hold member 7 named A. The
            // nesting depth follows the JSON.
            if (!StrUtil.isNull(object.getString("children"))) {
                JSONArray array = object.getJSONArray("children");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject childrenNode = array.getJSONObject(i);
                    children.add(parseJson(childrenNode));
                }
            }
        } else {
            if (!StrUtil.isNull(object.getString("staffs"))) {
                JSONArray array = object.getJSONArray("staffs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject childrenNode = array.getJSONObject(i);
                    IMServiceMember member = new IMServiceMember();
                    long memberId = childrenNode.getLong("id");
                    String memberName = StrUtil.isNull(childrenNode.getString("name")) ? "" : childrenNode.getString("name");

                    member.setId(memberId);
                    member.setName(memberName);
                    staffs.add(member);
                }
            }
        }

        IMServicePlatform servicePlatform = new IMServicePlatform();
        servicePlatform.setId(id);
        servicePlatform.setName(name);
        servicePlatform.setAvatar(avatar);
        servicePlatform.setDescription(description);
        servicePlatform.setHasChild(hasChild);
        servicePlatform.setStaffs(staffs);
        servicePlatform.setChildren(children);
        return servicePlatform;
    }

}
