/*
 * Carries the payload of a file message. The FileEntity constructor takes the extension from the
 * path, removes it from the display name, makes a random remote name, keeps the local path and
 * converts the size to KB. toJson and parseJson carry name, remote, size and ext but never the
 * path, so parsed attachments have a null path. The save-path helpers rebuild the file name from
 * name and ext.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import android.util.Log;

import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.utils.StorageType;
import com.jalronex.tinsecret.chat.utils.StorageUtils;
import com.jalronex.tinsecret.chat.utils.StrUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    public static final String TAG = FileAttachment.class.getName() + "TAG";
    protected String name; //文件名（不含后缀）
    protected String remote; //远程文件名
    protected double size; //文件大小
    protected String ext;//文件后缀名

    protected String path;//文件本地路径

    public FileAttachment() {
    }

    public FileAttachment(FileEntity file) {
        // The extension comes from the last part of the path, not from getName. A null path gives
        // "".
        ext = getFileExt(file.getPath() == null ? null : new File(file.getPath()).getName());
        // "report.pdf" with ext "pdf" becomes "report". A name without that suffix is kept whole,
        // and a null name becomes "".
        if (file.getName() != null)
            name = file.getName().endsWith("." + ext) ? file.getName().substring(0, file.getName().length() - ext.length() - 1) : file.getName();
        else
            name = "";
        // Each construction makes a new random remote name, so two sends of the same file get
        // different remote names.
        remote = generatorFileName(ext);
        path = file.getPath();
        // Floating-point division keeps the fraction, so 1536 bytes gives 1.5. A non-numeric size
        // throws NumberFormatException.
        size = Long.parseLong(file.getSize()) / 1024.0;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // path is left out on purpose of the shape: only name, remote, size and ext are
            // serialized.
            json.put("name", name);
            json.put("remote", remote);
            json.put("size", size);
            json.put("ext", ext);
        } catch (Exception e) {
            Log.e(TAG, "toJson: ", e);
        }
        return json.toString();
    }

    /**
     * Returns the storage path only when a file already exists there, for example for name "a" and
     * ext "txt" the path for "a.txt". Otherwise it returns null.
     */
    public String getPathForSave() {
        String path = StorageUtils.getWritePath(!StrUtil.isEmpty(ext) ? name + "." + ext : name, StorageType.TYPE_FILE);
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            return null;
        }
    }

    public String getParentPathForSave() {
        // Builds the same file name as getPathForSave but with no check that the file exists.
        return StorageUtils.getWritePath(!StrUtil.isEmpty(ext) ? name + "." + ext : name,true, StorageType.TYPE_FILE);
    }

    public static FileAttachment parseJson(String data) {
        FileAttachment attachment = new FileAttachment();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // name and ext are cleaned by toFileNamePart, but remote is stored as received.
            // Missing keys default to "" or 0.
            attachment.setName(jsonObj.has("name") ? toFileNamePart(jsonObj.getString("name")) : "");
            attachment.setRemote(jsonObj.has("remote") ? jsonObj.getString("remote") : "");
            attachment.setSize(jsonObj.has("size") ? jsonObj.getDouble("size") : 0l);
            attachment.setExt(jsonObj.has("ext") ? toFileNamePart(jsonObj.getString("ext")) : "");
        } catch (Exception e) {
            // Fields parsed before a failure are kept; the ones after it stay null or 0.
            Log.e(TAG, "parseJson: ", e);
        }
        return attachment;
    }

    private static String toFileNamePart(String value) {
        // Slashes become underscores, so "../x" becomes ".._x". A bare "." becomes "_" and ".."
        // becomes "__", so the result can't name the current or parent directory.
        String result = value.replace('/', '_').replace('\\', '_');
        return ".".equals(result) || "..".equals(result) ? result.replace('.', '_') : result;
    }

    public static String generatorFileName(String ext) {
        if (StrUtil.isEmpty(ext)) {
            // A UUID string has 36 characters; removing its 4 dashes leaves 32 hex characters.
            return UUID.randomUUID().toString().replaceAll("-", "");
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + "." + ext;
    }

    public String getDisPlayName() {
        return StrUtil.isEmpty(ext) ? name : name + "." + ext;
    }

    public static String getFileExt(String fileName) {
        if (StrUtil.isEmpty(fileName)) {
            return "";
        } else {
            // Using lastIndexOf > 0 gives "gz" for "a.tar.gz" and "" for ".bashrc". A trailing
            // dot, as in "a.", also gives "".
            return fileName.lastIndexOf(".") > 0 ? fileName.substring((fileName.lastIndexOf(".") + 1)) : "";
        }
    }
}
