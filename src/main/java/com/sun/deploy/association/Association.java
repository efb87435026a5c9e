package com.sun.deploy.association;

import java.util.List;

/**
 * A file association: the extensions (each with its leading dot) and
 * MIME type of the documents an application opens.
 */
public class Association {

    private List fileExtList;
    private String mimeType;
    private String description;
    private String iconFileName;

    public List getFileExtList() {
        return fileExtList;
    }

    public void setFileExtList(List fileExtList) {
        this.fileExtList = fileExtList;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The local path of the documents' icon. */
    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String toString() {
        return "extensions=" + fileExtList + " mimeType=" + mimeType
                + " description=" + description + " icon=" + iconFileName;
    }
}
