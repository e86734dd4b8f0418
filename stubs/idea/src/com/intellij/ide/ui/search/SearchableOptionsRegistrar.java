// Stand-in for the IntelliJ IDEA host (not the real platform): a word index over settings pages for the settings search.
package com.intellij.ide.ui.search;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SearchableOptionsRegistrar {

    private static final SearchableOptionsRegistrar INSTANCE = new SearchableOptionsRegistrar();

    private static final Set<String> STOP_WORDS = new HashSet<String>(Arrays.asList(
            "a", "an", "and", "are", "as", "at", "be", "by", "for", "from", "if", "in", "is", "it", "of", "on",
            "or", "that", "the", "this", "to", "was", "will", "with"));

    /** stemmed word -> options */
    private final Map<String, Set<OptionDescription>> index = new HashMap<String, Set<OptionDescription>>();

    public static SearchableOptionsRegistrar getInstance() {
        return INSTANCE;
    }

    /** Lower-case words of text (letters and digits), without stop words and one-letter words. */
    public Set<String> getProcessedWordsWithoutStemming(String text) {
        Set<String> result = new LinkedHashSet<String>();
        if (text == null) {
            return result;
        }
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{Nd}]+")) {
            if (word.length() > 1 && !STOP_WORDS.contains(word)) {
                result.add(word);
            }
        }
        return result;
    }

    /** Like getProcessedWordsWithoutStemming, with each word reduced to its stem. */
    public Set<String> getProcessedWords(String text) {
        Set<String> result = new LinkedHashSet<String>();
        for (String word : getProcessedWordsWithoutStemming(text)) {
            result.add(stem(word));
        }
        return result;
    }

    /** Removes a common English ending ("running" -> "runn", "checks" -> "check"). */
    static String stem(String word) {
        String[] suffixes = {"ations", "ation", "ness", "ing", "ies", "ied", "es", "ed", "ly", "s"};
        for (String suffix : suffixes) {
            if (word.length() > suffix.length() + 2 && word.endsWith(suffix)) {
                return word.substring(0, word.length() - suffix.length());
            }
        }
        return word;
    }

    /** Indexes word (stemmed) as found at path on the page configurableId. */
    public synchronized void addOption(String word, String path, String hit, String configurableId,
                                       String configurableDisplayName) {
        String key = stem(word.toLowerCase());
        Set<OptionDescription> options = index.get(key);
        if (options == null) {
            options = new LinkedHashSet<OptionDescription>();
            index.put(key, options);
        }
        options.add(new OptionDescription(word, path, hit, configurableId, configurableDisplayName));
    }

    /**
     * Options matching every word of prompt: an indexed stem matches a prompt word when it starts
     * with the word's stem. Null when prompt has no words or nothing matches.
     */
    public synchronized Set<OptionDescription> getAcceptableDescriptions(String prompt) {
        Set<OptionDescription> result = null;
        for (String word : getProcessedWords(prompt)) {
            Set<OptionDescription> matches = new LinkedHashSet<OptionDescription>();
            for (Map.Entry<String, Set<OptionDescription>> entry : index.entrySet()) {
                if (entry.getKey().startsWith(word)) {
                    matches.addAll(entry.getValue());
                }
            }
            if (result == null) {
                result = matches;
            } else {
                result.retainAll(matches);
            }
        }
        return result == null || result.isEmpty() ? null : result;
    }
}
