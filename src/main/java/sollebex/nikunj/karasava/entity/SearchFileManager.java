/*
 * Lists the direct children of one directory, keeps the video files and, if enabled, the audio
 * files, and sorts them by a mode stored in preferences. MyUtil.getFileType classifies each file;
 * types other than 2 and 3 are dropped. The comparator reads "key_sort_files" once when it is
 * created, so the whole sort uses a single mode. Name and date modes have ascending and descending
 * variants, and the size modes compare whole kilobytes. The method never returns null; a missing,
 * unreadable or empty directory yields an empty list.
 */
package sollebex.nikunj.karasava.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class SearchFileManager implements Constants {
    public static List<File> searchFiles(final Context context, String dirName) {
        File dir = new File(dirName);
        // listFiles returns null when dirName is not a directory or cannot be read. That case and
        // an empty directory both fall to the else branch.
        File[] files = dir.listFiles();

        List<File> fileList = new ArrayList<>();
        List<File> resultList;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Audio files are included only when this preference is on, as it is by default; video
        // files always are.
        boolean searchAudioFiles = sharedPreferences.getBoolean("key_music_file", true);
        if (files != null && files.length > 0) {
            for (File file : files) {

                int fileType = MyUtil.getFileType(file);
                // 2: video file, 3: audio file
                if (fileType == 2) {
                    fileList.add(file);
                } else if (searchAudioFiles && fileType == 3) {
                    fileList.add(file);
                }
            }

            // Collections.sort is stable, so files that compare equal keep the order listFiles
            // returned them in.
            Collections.sort(fileList, new Comparator<File>() {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Modes: 0 is name A to Z, 1 is name Z to A, 2 and 3 are date oldest and newest
                // first, 4 and 5 are size smallest and largest first. Any other value falls back
                // to mode 0.
                int sortFiles = sharedPreferences.getInt("key_sort_files", 0);
                public int compare(File f1, File f2) {
                    int result;
                    switch (sortFiles) {
                        case 0:
                            // compareToIgnoreCase makes "b.mp4" and "B.mp4" equal, so their order
                            // comes only from stability.
                            result = f1.getName().compareToIgnoreCase(
                                    f2.getName());
                            break;
                        case 1:
                            result = f2.getName().compareToIgnoreCase(
                                    f1.getName());
                            break;
                        case 2:
                            // Dates are compared as fixed-width "yyyy/MM/dd HH:mm" strings, so the
                            // order follows the text. Files modified within the same minute
                            // compare as equal.
                            result = ((String) DateFormat.format(
                                    "yyyy/MM/dd HH:mm", f1.lastModified()))
                                    .compareToIgnoreCase((String) DateFormat
                                            .format("yyyy/MM/dd HH:mm",
                                                    f2.lastModified()));
                            break;
                        case 3:
                            result = ((String) DateFormat.format(
                                    "yyyy/MM/dd HH:mm", f2.lastModified()))
                                    .compareToIgnoreCase((String) DateFormat
                                            .format("yyyy/MM/dd HH:mm",
                                                    f1.lastModified()));
                            break;
                        case 4:
                            // Sizes are cut down to whole thousands of bytes before subtracting.
                            // For example, 1999 and 1000 bytes both become 1 and compare equal,
                            // while 2500 against 999 gives 2 - 0 = 2, so the larger file sorts
                            // later.
                            result = (int) ((f1.length()) / 1000 - (f2.length()) / 1000);
                            break;
                        case 5:
                            // Same kilobyte truncation as mode 4 with the operands swapped, so
                            // larger files come first.
                            result = (int) ((f2.length()) / 1000 - (f1.length()) / 1000);
                            break;
                        default:
                            result = f1.getName().compareToIgnoreCase(
                                    f2.getName());
                            break;
                    }
                    return result;
                }
            });

            // The caller always receives a new list instance separate from fileList.
            resultList = new ArrayList<>();
            resultList.addAll(fileList);
        } else {
            // This is the empty list created above, returned as is.
            resultList = fileList;
        }
        return resultList;
    }
}
