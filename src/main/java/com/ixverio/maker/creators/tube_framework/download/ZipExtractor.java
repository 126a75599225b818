/*
 * Extracts each file entry of a zip archive into one flat destination directory and then deletes
 * the archive. unzip walks the entries in order, and writeEntry copies the bytes of whichever
 * entry is current. Directory entries are skipped, and their paths are dropped from file names.
 */
package com.ixverio.maker.creators.tube_framework.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipExtractor {
    private static final String tag = ZipExtractor.class.getSimpleName();

    /**
     * Reading returns -1 at the end of the current entry, not of the archive, so this must run
     * right after getNextEntry. Only the output stream is closed here, which leaves zis open for
     * later entries.
     */
    private void writeEntry(ZipInputStream zis, String destPath) throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destPath));
        byte[] byteBuffer = new byte[4096];
        int i = 0;
        try {
            while (true) {
                int read = zis.read(byteBuffer);
                i = read;
                if (read != -1) {
                    bufferedOutputStream.write(byteBuffer, 0, i);
                } else {
                    return;
                }
            }
        } finally {
            bufferedOutputStream.close();
        }
    }

    void unzip(String path, String destinationPath) throws IOException {
        // mkdir creates only the last level, so the parent of destinationPath must already exist.
        File destDir = new File(destinationPath);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File zipFileObject = new File(path);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileObject));
        try {
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                if (!ze.isDirectory()) {
                    // Entries are flattened into the destination directory.
                    String entryName = ze.getName();
                    int index = entryName.lastIndexOf(File.separator);
                    if (index > -1) {
                        // For example, "a/b/c.txt" becomes "/c.txt", and with destination "/x/out"
                        // it lands at "/x/out/c.txt". A later entry with the same base name
                        // overwrites the earlier file.
                        entryName = entryName.substring(entryName.lastIndexOf(File.separator));
                    } else {
                        entryName = File.separator + entryName;
                    }
                    File newFile = new File(destinationPath + entryName);
                    // createNewFile returns false for an existing file, and writing still goes
                    // ahead.
                    newFile.createNewFile();
                    writeEntry(zis, destinationPath + entryName);
                }
                // Closing the entry moves the stream past any unread bytes so that getNextEntry
                // starts at the following header.
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } finally {
            zis.close();
        }
        // Reached only when extraction ends normally; an IOException propagates before this line
        // and leaves the archive in place.
        new File(path).delete();
    }
}
