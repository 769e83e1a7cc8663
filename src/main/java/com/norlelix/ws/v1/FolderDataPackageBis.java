/*
 * Same shape as FolderDataPackage, but subfolders are a list of Folder objects instead of int
 * values. All three fields start null.
 */
package com.norlelix.ws.v1;

import java.util.List;

public class FolderDataPackageBis {


    Folder folder;
    List<Folder> subfolders;
    List<File> files;

    public Folder getFolder() {
        return folder;
    }

    public List<Folder> getSubfolders() {
        return subfolders;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setSubfolders(List<Folder> subfolders) {
        this.subfolders = subfolders;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public String toString() {
        // The printed label is FolderDataPackage, the same label the other class prints.
        return "FolderDataPackage [folder=" + folder + ", subfolders="
                + subfolders + ", files=" + files + "]";
    }

}
