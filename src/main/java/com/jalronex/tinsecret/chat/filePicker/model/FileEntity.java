package com.jalronex.tinsecret.chat.filePicker.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file picked to send: its path, name and size in bytes (as text).
 */
public class FileEntity implements Serializable {

    private String name;
    private String path;
    private String size;
    private File file;
    private boolean selected;

    public FileEntity() {
    }

    public FileEntity(String name, String path, File file) {
        this.name = name;
        this.path = path;
        this.file = file;
        this.size = String.valueOf(file.length());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
