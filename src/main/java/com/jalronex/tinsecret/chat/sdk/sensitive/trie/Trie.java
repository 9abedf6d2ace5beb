/*
 * Keyword matcher: addKeyword grows a character trie, the first parse after any insertion adds
 * failure links, and parseText then walks the text once, collecting inclusive start..end ranges of
 * every keyword ending at each position. tokenize turns those ranges into Token pieces in text
 * order, with the gaps marked as unmatched. caseInsensitive must be called before keywords are
 * added, because addKeyword lowercases a keyword only if the flag is already on. onlyWholeWords
 * drops matches that touch a letter or digit, and removeOverlaps keeps one match per overlapping
 * group.
 */
package com.jalronex.tinsecret.chat.sdk.sensitive.trie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Aho-Corasick keyword automaton: finds every keyword in a text in one pass and splits the text
 * into matched and unmatched tokens.
 */
public class Trie {

    /**
     * A trie node: success holds the child transitions, failure points to the node for the longest
     * proper suffix of this node's path, and depth is that path's length.
     */
    private static class State {
        final Map<Character, State> success = new HashMap<>();
        State failure;
        final List<Integer> emits = new ArrayList<>(); // keyword lengths ending here
        final int depth;

        State(int depth) {
            this.depth = depth;
        }
    }

    /**
     * A match range in the searched text, with both ends inclusive, so "abc" found at 0 is start
     * 0, end 2, size 3.
     */
    private static class Emit {
        final int start;
        final int end; // inclusive

        Emit(int start, int end) {
            this.start = start;
            this.end = end;
        }

        int size() {
            return end - start + 1;
        }
    }

    private final State root = new State(0);
    private boolean onlyWholeWords;
    private boolean removeOverlaps = false;
    private boolean caseInsensitive = false;
    /**
     * Tracks whether the failure links match the current keywords; parseText builds them lazily
     * while the flag is false.
     */
    private boolean failureStatesBuilt = false;

    public Trie(boolean onlyWholeWords) {
        this.onlyWholeWords = onlyWholeWords;
    }

    public Trie removeOverlaps() {
        this.removeOverlaps = true;
        return this;
    }

    public Trie caseInsensitive() {
        this.caseInsensitive = true;
        return this;
    }

    public void addKeyword(String keyword) {
        // Null and empty keywords are ignored, so the root never emits a zero-length match.
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        if (caseInsensitive) {
            keyword = keyword.toLowerCase();
        }
        State current = root;
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            State next = current.success.get(c);
            if (next == null) {
                next = new State(current.depth + 1);
                current.success.put(c, next);
            }
            current = next;
        }
        // Records the keyword's length, not its text; parseText recovers the start as end index
        // minus length plus one.
        current.emits.add(keyword.length());
        // Marks the links as stale, so the next parse rebuilds them for the path just added.
        failureStatesBuilt = false;
    }

    /**
     * Breadth-first, so every shallower node already has its failure link when a deeper child
     * needs it; the root's children fail straight back to the root.
     */
    private void buildFailureStates() {
        Queue<State> queue = new LinkedList<>();
        for (State child : root.success.values()) {
            child.failure = root;
            queue.add(child);
        }
        while (!queue.isEmpty()) {
            State current = queue.remove();
            for (Map.Entry<Character, State> entry : current.success.entrySet()) {
                char c = entry.getKey();
                State target = entry.getValue();
                queue.add(target);
                State trace = current.failure;
                while (trace != null && !trace.success.containsKey(c)) {
                    trace = trace.failure;
                }
                // Example with keywords "he" and "she": for the node "she", trace starts at the
                // failure of "sh", which is "h", and "h" has 'e', so "she" fails to "he".
                target.failure = trace == null ? root : trace.success.get(c);
                // Copies suffix matches down, so reaching "she" also reports "he" with length 2,
                // without following links during the scan.
                target.emits.addAll(target.failure.emits);
            }
        }
        failureStatesBuilt = true;
    }

    private List<Emit> parseText(String text) {
        if (!failureStatesBuilt) {
            buildFailureStates();
        }
        String search = caseInsensitive ? text.toLowerCase() : text;
        List<Emit> emits = new ArrayList<>();
        State current = root;
        for (int i = 0; i < search.length(); i++) {
            char c = search.charAt(i);
            // Follows failure links until some state has a transition on c or the root is reached,
            // keeping the longest suffix of the text that is still a trie path.
            while (current != root && !current.success.containsKey(c)) {
                current = current.failure;
            }
            State next = current.success.get(c);
            // When even the root has no edge for c, the scan restarts at the root for the next
            // character.
            current = next == null ? root : next;
            for (int length : current.emits) {
                // Example: "she" ending at i = 4 with length 3 gives start 2 and end 4.
                Emit emit = new Emit(i - length + 1, i);
                if (!onlyWholeWords || isWholeWord(search, emit)) {
                    emits.add(emit);
                }
            }
        }
        if (removeOverlaps) {
            emits = removeOverlapping(emits);
        }
        // Matches are collected in order of their end index; sorting by start lets tokenize walk
        // left to right. The sort is stable, so matches with the same start keep the shorter one
        // first.
        Collections.sort(emits, new Comparator<Emit>() {
            @Override
            public int compare(Emit a, Emit b) {
                return a.start - b.start;
            }
        });
        return emits;
    }

    private boolean isWholeWord(String text, Emit emit) {
        // Example: "cat" in "concat" starts at 3, and 'n' at index 2 is a letter, so the match is
        // rejected; in "a cat." both borders are non-letters, so it is kept.
        return (emit.start == 0 || !Character.isLetterOrDigit(text.charAt(emit.start - 1)))
                && (emit.end + 1 == text.length() || !Character.isLetterOrDigit(text.charAt(emit.end + 1)));
    }

    /**
     * Keeps the longest (then leftmost) of overlapping matches.
     */
    private List<Emit> removeOverlapping(List<Emit> emits) {
        // Sorts a copy, so the caller's list keeps its order.
        List<Emit> sorted = new ArrayList<>(emits);
        Collections.sort(sorted, new Comparator<Emit>() {
            @Override
            public int compare(Emit a, Emit b) {
                if (a.size() != b.size()) {
                    // Longer matches are taken first; ties go to the one further left.
                    return b.size() - a.size();
                }
                return a.start - b.start;
            }
        });
        List<Emit> kept = new ArrayList<>();
        for (Emit emit : sorted) {
            boolean overlaps = false;
            for (Emit other : kept) {
                // Inclusive ranges intersect: [2,4] and [4,6] share index 4, so the later one is
                // dropped.
                if (emit.start <= other.end && other.start <= emit.end) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                kept.add(emit);
            }
        }
        return kept;
    }

    /**
     * The text split into tokens in order; matched keywords are tokens with isMatch().
     */
    public Collection<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        // A null text gives an empty list; an empty text also gives none, because no match is
        // found and last already equals the length.
        if (text == null) {
            return tokens;
        }
        int last = 0;
        for (Emit emit : parseText(text)) {
            // Emits the unmatched gap between the previous match and this one, skipping it when
            // the two touch.
            if (emit.start > last) {
                tokens.add(new Token(text.substring(last, emit.start), false));
            }
            tokens.add(new Token(text.substring(emit.start, emit.end + 1), true));
            last = emit.end + 1;
        }
        // Adds any text after the final match, or the whole text as one unmatched token when
        // nothing matched.
        if (last < text.length()) {
            tokens.add(new Token(text.substring(last), false));
        }
        return tokens;
    }
}
