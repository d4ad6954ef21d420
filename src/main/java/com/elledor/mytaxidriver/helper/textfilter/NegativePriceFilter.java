/*
 * An input filter that removes the first minus sign from each piece of inserted text. filter wraps
 * the inserted range in CharSequenceWrapper, scans for the first '-', and asks the wrapper to
 * split the text around it. The two halves are joined again without the minus. When there is no
 * minus, it returns null so the input is kept unchanged.
 */
package com.elledor.mytaxidriver.helper.textfilter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class NegativePriceFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequenceWrapper filterable = new CharSequenceWrapper(source, start, end);
        // -1 marks "no minus found"; only the first minus in the range is considered.
        int index = -1;
        for (int i = 0, len = filterable.length(); i < len; i++) {
            if (filterable.charAt(i) == '-') {
                index = i;
                break;
            }
        }
        if (index == -1) {
            // A null return tells Android to accept the source text unchanged.
            return null;
        }
        CharSequence[] split = filterable.filter(index);
        // For example, source "12-5" with start 0 and end 4 finds the minus at index 2, splits
        // into "12" and "5", and returns "125".
        if (split.length == 2) {
            return TextUtils.concat(split[0], split[1]);
        } else {
            return split[0];
        }
    }

    /**
     * A view over the source range [start, end) that shifts every index by mStart. The Spanned
     * methods cast the source to Spanned, so they only work when the source really is Spanned.
     */
    private static class CharSequenceWrapper implements CharSequence, Spanned {

        private final CharSequence mSource;
        private final int mStart;
        private final int mEnd;
        private final int mLength;

        CharSequenceWrapper(CharSequence source, int start, int end) {
            mSource = source;
            mStart = start;
            mEnd = end;
            mLength = end - start;
        }

        /**
         * If minusIndex is beyond the length, the whole source is returned. If it equals the
         * length, the pieces up to the length are returned. Otherwise two pieces are returned, one
         * on each side of the minus, which is dropped.
         */
        public CharSequence[] filter(int minusIndex) {
            if (minusIndex > mLength) {
                return new CharSequence[]{mSource};
            } else if (minusIndex == mLength) {
                return new CharSequence[]{mSource.subSequence(0, mLength)};
            }
            return new CharSequence[]{mSource.subSequence(0, minusIndex), mSource.subSequence(minusIndex + 1, mLength)};
        }

        @Override
        public char charAt(int index) {
            if (index < 0 || index >= mLength) {
                throw new IndexOutOfBoundsException();
            }
            return mSource.charAt(mStart + index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            if (start < 0 || end < 0 || end > mLength || start > end) {
                throw new IndexOutOfBoundsException();
            }
            // The new wrapper shares the same source and only narrows the offsets, so no
            // characters are copied.
            return new CharSequenceWrapper(mSource, mStart + start, mStart + end);
        }

        @Override
        public int length() {
            return mLength;
        }

        @Override
        public String toString() {
            return mSource.subSequence(mStart, mEnd).toString();
        }

        @Override
        public <T> T[] getSpans(int start, int end, Class<T> type) {
            return ((Spanned) mSource).getSpans(mStart + start, mStart + end, type);
        }

        @Override
        public int getSpanStart(Object tag) {
            // Span positions are moved into wrapper coordinates: a span starting at 7 with mStart
            // 5 reports 2.
            return ((Spanned) mSource).getSpanStart(tag) - mStart;
        }

        @Override
        public int getSpanEnd(Object tag) {
            return ((Spanned) mSource).getSpanEnd(tag) - mStart;
        }

        @Override
        public int getSpanFlags(Object tag) {
            return ((Spanned) mSource).getSpanFlags(tag);
        }

        @Override
        public int nextSpanTransition(int start, int limit, Class type) {
            // Both bounds are shifted into source coordinates for the lookup, and the result is
            // shifted back.
            return ((Spanned) mSource).nextSpanTransition(mStart + start, mStart + limit, type) - mStart;
        }
    }
}
