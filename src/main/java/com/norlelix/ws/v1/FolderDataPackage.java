/*
 * Groups one Folder with its subfolders as int values and a list of File values. All three fields
 * start null until their setters run.
 */
package com.norlelix.ws.v1;

import java.util.Arrays;
import java.util.List;

public class FolderDataPackage {


    Folder folder;
    /**
     * Subfolders are plain int values here, while FolderDataPackageBis holds Folder objects.
     */
    int[] subfolders;
    List<File> files;

    public Folder getFolder() {
        return folder;
    }

    public int[] getSubfolders() {
        return subfolders;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setSubfolders(int[] subfolders) {
        this.subfolders = subfolders;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" if no array was set.
        return "FolderDataPackage [folder=" + folder + ", subfolders="
                + Arrays.toString(subfolders) + ", files=" + files + "]";
    }

}
