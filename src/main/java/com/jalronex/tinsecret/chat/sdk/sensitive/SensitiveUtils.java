/*
 * Filters text against a sensitive word list. A single instance, created when the class is first
 * used, builds a case-insensitive trie from sensitive.txt in the download directory. reload()
 * rebuilds the trie from that file. init() fetches a newer list in the background when the stored
 * version is missing or older. checkSensitive() marks each matched fragment of a string.
 */
package com.jalronex.tinsecret.chat.sdk.sensitive;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;
import com.jalronex.tinsecret.chat.sdk.sensitive.trie.Token;
import com.jalronex.tinsecret.chat.sdk.sensitive.trie.Trie;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.utils.FileDownloadUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 敏感词过滤工具类
 */
public class SensitiveUtils {
    private SensitiveUtils() {
        load();
    }

    public static SensitiveUtils getInstance() {
        return ourInstance;
    }

    /**
     * Volatile so that a trie swapped in by reload() on one thread is seen whole by
     * checkSensitive() on another; it stays null if the first load fails.
     */
    private static volatile Trie trie;
    public static final String TAG = SensitiveUtils.class.getName() + "TAG";
    // Created after TAG so that load() can log with it
    private static final SensitiveUtils ourInstance = new SensitiveUtils();
    public static final String CONTAINS = "contains";
    public static final String WORDS = "words";

    public void init() {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String currentVersion = ConfigHelper.getConfigKey("SensitiveVersion");
                    int onLineVersion = ImApiUtils.getSensitiveVersion();
                    // A missing stored version, or one below the server's, triggers a download; a
                    // non-numeric stored version throws inside the try and is only logged.
                    if (StringUtil.isBlank(currentVersion)) {
                        FileDownloadUtils.downloadSensitive(onLineVersion);
                    } else if (Integer.valueOf(currentVersion) < onLineVersion) {
                        FileDownloadUtils.downloadSensitive(onLineVersion);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        });
    }

    private static void load() {
        BufferedReader reader = null;
        try {
            // The trie is built in a local variable and published only at the end, so a failed
            // read leaves the previous trie in place; a missing file publishes an empty trie.
            Trie newTrie = new Trie(false).removeOverlaps().caseInsensitive();
            String path = FileUtils.getDownloadDir() + "sensitive.txt";
            if (FileUtils.fileExists(path)) {
                reader = new BufferedReader(new FileReader(path));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line of the file becomes one keyword.
                    newTrie.addKeyword(line);
                }
            }
            trie = newTrie;
        } catch (Exception e) {
            Log.e(TAG, "load: ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.e(TAG, "load: ", e);
                }
            }
        }
    }

    public void reload() {
        load();
    }

    public Map<String, String> checkSensitive(String searchStr) {
        Map<String, String> map = new HashMap<>();
        StringBuffer words = new StringBuffer();
        Boolean contains = false;
        try {
            if (trie != null) {
                for (Token token : trie.tokenize(searchStr)) {
                    if (token.isMatch()) {
                        words.append("<sensitive>");
                        if (!contains) {
                            contains = true;
                        }
                    }
                    // Every fragment is appended, so words rebuilds the input with matches
                    // wrapped. For example, fragments "a ", "Bad" (matched) and " day" give "a
                    // <sensitive>Bad</sensitive> day", with contains set to "true".
                    words.append(token.getFragment());
                    if (token.isMatch()) {
                        words.append("</sensitive>");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkSensitive: ", e);
        }
        // With no trie, or after an exception, contains reports what was found so far and words
        // holds the partial text, which is empty if nothing ran.
        map.put(CONTAINS, contains.toString());
        map.put(WORDS, words.toString());
        return map;
    }
}
