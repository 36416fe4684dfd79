package fax.app.alphabetic_list;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits an alphabetically sorted array of names into sections by their first letter (names that
 * do not start with a letter go under "#").
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    /**
     * "#" comes first, so it is section 0 when all sections are used.
     */
    private static final String ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** One section of the index; {@link #toString()} gives its title. */
    public static class AlphaBetSection {
        public final String name;

        AlphaBetSection(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final AlphaBetSection[] mSections;
    /** Section index of each name. */
    private final int[] mSectionOfPosition;
    /** First position of each section; a section with no names points at the next one that has. */
    private final int[] mPositionOfSection;

    /**
     * @param useOnlyUsedChars true: only letters some name starts with become sections; false: "#"
     *                         and A to Z are all sections, used or not.
     */
    public StringArrayAlphabetIndexer(String[] names, boolean useOnlyUsedChars) {
        if (names == null) {
            names = new String[0];
        }
        List<String> titles = new ArrayList<>();
        if (!useOnlyUsedChars) {
            for (int i = 0; i < ALPHABET.length(); i++) {
                titles.add(String.valueOf(ALPHABET.charAt(i)));
            }
        }
        mSectionOfPosition = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            String title = titleOf(names[i]);
            // New titles are added in the order they first occur. For example, ["Bob", "alice"]
            // with useOnlyUsedChars gives B as section 0 and A as 1. A letter outside A to Z gets
            // its own section after Z even when all sections are used.
            int section = titles.indexOf(title);
            if (section < 0) {
                titles.add(title);
                section = titles.size() - 1;
            }
            mSectionOfPosition[i] = section;
        }
        mSections = new AlphaBetSection[titles.size()];
        for (int i = 0; i < mSections.length; i++) {
            mSections[i] = new AlphaBetSection(titles.get(i));
        }
        mPositionOfSection = new int[mSections.length];
        // Walks backwards so an empty section takes the first position of the next non-empty one.
        // For example, ["Ann", "Cid"] gives B 1, and D to Z get 2, which getPositionForSection
        // clamps to 1.
        int next = names.length;
        for (int s = mSections.length - 1; s >= 0; s--) {
            int first = -1;
            for (int i = 0; i < names.length; i++) {
                if (mSectionOfPosition[i] == s) {
                    first = i;
                    break;
                }
            }
            if (first >= 0) {
                next = first;
            }
            mPositionOfSection[s] = next;
        }
    }

    private static String titleOf(String name) {
        if (name != null) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty() && Character.isLetter(trimmed.charAt(0))) {
                return trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }
        return "#";
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSections.length == 0) {
            // An empty index answers 0, not -1; this also holds in getSectionForPosition.
            return 0;
        }
        // Indexes outside the range are clamped, never thrown on.
        int section = Math.max(0, Math.min(mSections.length - 1, sectionIndex));
        return Math.min(mPositionOfSection[section], Math.max(0, mSectionOfPosition.length - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSectionOfPosition.length == 0) {
            return 0;
        }
        int p = Math.max(0, Math.min(mSectionOfPosition.length - 1, position));
        return mSectionOfPosition[p];
    }
}
