package com.pellarex.qaplug.scanner;

import com.intellij.ide.ui.search.OptionDescription;
import com.intellij.ide.ui.search.SearchableOptionsRegistrar;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtering of the rules tree by words: finding the rules a word was indexed for
 * (CodingRuleRegistrar indexes each rule's name and description under "coding_rules"), and
 * highlighting the filter's words in texts.
 */
public final class SearchUtil {
    private static final String CODING_RULES_ID = "coding_rules";
    private static final Color MATCH_BACKGROUND = new Color(0xFF, 0xFF, 0x66);
    private static final Pattern TAG_OR_ENTITY = Pattern.compile("<[^<>]*>|&[a-zA-Z0-9#]+;");

    private SearchUtil() {
    }

    /**
     * Adds the filter's words to keywords and returns, for each word the index knows, the set of
     * short names of the rules indexed for it.
     */
    public static List<Set<String>> findKeys(String filter, Set<String> keywords) {
        SearchableOptionsRegistrar registrar = SearchableOptionsRegistrar.getInstance();
        List<Set<String>> keys = new ArrayList<Set<String>>();
        for (String word : registrar.getProcessedWords(filter)) {
            keywords.add(word);
            Set<OptionDescription> descriptions = registrar.getAcceptableDescriptions(word);
            if (descriptions == null) {
                continue;
            }
            Set<String> ruleNames = new LinkedHashSet<String>();
            for (OptionDescription description : descriptions) {
                if (CODING_RULES_ID.equals(description.getConfigurableId())) {
                    ruleNames.add(description.getPath());
                }
            }
            if (!ruleNames.isEmpty()) {
                keys.add(ruleNames);
            }
        }
        return keys;
    }

    /**
     * The HTML text with each occurrence of the filter's words (outside tags) on a highlighted
     * background; the text itself when the filter has no words.
     */
    public static String markup(String html, String filter) {
        Pattern words = wordsPattern(filter);
        if (words == null) {
            return html;
        }
        StringBuilder result = new StringBuilder(html.length() + 64);
        Matcher tags = TAG_OR_ENTITY.matcher(html);
        int start = 0;
        while (tags.find()) {
            result.append(highlight(html.substring(start, tags.start()), words));
            result.append(tags.group());
            start = tags.end();
        }
        result.append(highlight(html.substring(start), words));
        return result.toString();
    }

    /**
     * Appends the text to the renderer in the given style and colours, with the fragments that
     * match the filter's words on a highlighted background.
     */
    public static void appendFragments(String filter, String text, int style, Color foreground, Color background,
                                       SimpleColoredComponent textRenderer) {
        SimpleTextAttributes plain = new SimpleTextAttributes(background, foreground, null, style);
        Pattern words = wordsPattern(filter);
        if (words == null) {
            textRenderer.append(text, plain);
            return;
        }
        SimpleTextAttributes match = new SimpleTextAttributes(MATCH_BACKGROUND, Color.BLACK, null, style);
        Matcher matcher = words.matcher(text);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start) {
                textRenderer.append(text.substring(start, matcher.start()), plain);
            }
            textRenderer.append(matcher.group(), match);
            start = matcher.end();
        }
        if (start < text.length()) {
            textRenderer.append(text.substring(start), plain);
        }
    }

    private static String highlight(String text, Pattern words) {
        return words.matcher(text).replaceAll("<span style=\"background-color:#ffff66\">$0</span>");
    }

    /**
     * Case-insensitive pattern matching any of the filter's (stemmed) words with the rest of the
     * word they start, or null when the filter has no words.
     */
    private static Pattern wordsPattern(String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return null;
        }
        Set<String> words = SearchableOptionsRegistrar.getInstance().getProcessedWords(filter);
        if (words.isEmpty()) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (String word : words) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            // a word is stemmed, so the match runs on to the end of the word in the text
            regex.append(Pattern.quote(word)).append("[\\p{L}\\p{Nd}]*");
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
