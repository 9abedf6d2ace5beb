/*
 * Describes a file sent in chat. Built from a picked FileEntity, it splits the display name from
 * its extension, assigns a random remote name, and converts the byte size to kilobytes. toJson
 * writes name, remote, size and ext, and parseJson restores those four fields with defaults for
 * missing keys. The local path is not part of the JSON, so a parsed attachment has a null path.
 * The save-path methods rebuild "name.ext" to find the file in file storage.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.util.Log;

import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    public static final String TAG = FileAttachment.class.getName()+"TAG";

    protected String name;
    protected String remote;
    protected String ext;//扩展名
    protected double size;//文件大小(kb)
    protected String path; //文件路径

    public FileAttachment() {
        super();
    }

    public FileAttachment(FileEntity fileEntity) {
        // The extension comes from the file name in the path, not from getName. Example: path
        // "/d/report.pdf" with name "report.pdf" gives ext "pdf" and name "report"; a name that
        // does not end in ".pdf" is kept whole, and a null name becomes "".
        this.ext = getFileExt(fileEntity.getPath() == null ? null : new File(fileEntity.getPath()).getName());
        //去掉文件名末尾的".扩展名"
        this.name = fileEntity.getName()!=null?(!StrUtil.isEmpty(this.ext) && fileEntity.getName().endsWith("." + this.ext)?
                fileEntity.getName().substring(0,fileEntity.getName().length()-this.ext.length()-1)
                :fileEntity.getName()):"";
        // Each constructed attachment gets a fresh remote name, which keeps the extension when
        // there is one.
        this.remote = generatorFileName(this.ext);
        this.path = fileEntity.getPath();
        // A size string that is not a decimal long makes parseLong throw NumberFormatException out
        // of the constructor.
        long tsize = Long.parseLong(fileEntity.getSize());
        // Floating-point division keeps the fraction. Example: 1536 bytes gives 1.5.
        this.size = tsize / 1024.0;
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

            json.put("name", this.name);
            json.put("remote", this.remote);
            json.put("size", this.size);
            json.put("ext", this.ext);

        } catch (Exception e) {
            Log.e(TAG, "toJson: ",e );
        }

        return json.toString();
    }

    //本地已保存的文件路径,文件不存在时返回null
    public String getPathForSave() {
        String fName ;
        // Without an extension the bare name is used, so no trailing dot is added.
        if(!StrUtil.isEmpty(this.ext)) {
            fName = this.name + "." + this.ext;
        } else {
            fName = this.name;
        }
        String path =StorageUtils.getWritePath(fName, StorageType.TYPE_FILE);
        File file = new File(path);
        if (!file.exists()){
            path = null;
        }

        return path;
    }

    //暂存路径,返回父目录
    public String getParentPathForSave() {
        String fName ;
        if(!StrUtil.isEmpty(this.ext)) {
            fName = this.name + "." + this.ext;
        } else {
            fName = this.name;
        }

        return StorageUtils.getWritePath(fName, true, StorageType.TYPE_FILE);
    }

    public static FileAttachment parseJson(String jsonStr) {
        FileAttachment fileAttachment = new FileAttachment();

        try {
            JSONObject json = new JSONObject(jsonStr);

            fileAttachment.setName(json.has("name") ? json.getString("name") : "");
            fileAttachment.setRemote(json.has("remote") ? json.getString("remote") : "");
            // Missing keys default to empty strings and size 0; a malformed string is only logged,
            // and any field not yet read keeps its default.
            fileAttachment.setSize(json.has("size") ? json.getDouble("size") : 0);
            fileAttachment.setExt(json.has("ext") ? json.getString("ext") : "");

        } catch (Exception e) {
            Log.e(TAG, "parseJson: ",e );
        }

        return fileAttachment;
    }

    public static String generatorFileName(String extent) {
        if (StrUtil.isEmpty(extent)) {
            // A UUID string has 36 characters; removing its four hyphens leaves 32 hex characters.
            return UUID.randomUUID().toString().replaceAll("-", "");
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + "." + extent;
    }

    public String getDisPlayName() {
        return StrUtil.isEmpty(ext)?name:name+"."+ext;
    }

    public static String getFileExt(String fileName) {
        if (StrUtil.isEmpty(fileName)) {
            return "";
        } else {
            int spot = fileName.lastIndexOf(".");
            // Requiring spot > 0 means a name that only starts with a dot, such as ".gitignore",
            // has no extension; "a.tar.gz" yields "gz", the part after the last dot.
            if (spot > 0) {
                return fileName.substring(spot + 1);
            }
        }
        return "";
    }
}
