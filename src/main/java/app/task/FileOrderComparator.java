/*
 * Orders the file panel's entries: directories first, then by name ignoring case.
 */
package app.task;

import java.io.File;
import java.util.Comparator;

public final class FileOrderComparator implements Comparator<File> {
    public FileOrderComparator(int kind) {
    }

    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
