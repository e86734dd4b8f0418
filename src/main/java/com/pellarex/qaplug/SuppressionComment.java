/*
 * Value pair kept in the list that SuppressionsComponent persists; both fields are set only by the
 * constructor.
 */
package com.pellarex.qaplug;

/**
 * Pairs a suppression marker text with its same-line flag. Equality and hash use both fields,
 * including null text.
 */
public class SuppressionComment {

    private String suppComment;
    private boolean sameLine;

    public SuppressionComment(String suppComment, boolean sameLine) {
        this.sameLine = sameLine;
        this.suppComment = suppComment;
    }

    public boolean isSameLine() {
        return sameLine;
    }

    public String getSuppComment() {
        return suppComment;
    }

    /**
     * Produces {text=flag}, e.g. {SKIP=true}; SuppressionsComponent stores a list of these strings
     * and parses this exact form back, so changing it affects reading saved state.
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{").append(suppComment).append("=")
                .append(sameLine)
                .append('}');
        return strBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuppressionComment that = (SuppressionComment) o;

        if (sameLine != that.sameLine) return false;
        if (suppComment != null ? !suppComment.equals(that.suppComment) : that.suppComment != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, e.g. text "a" (hash 97) with sameLine
        // true gives 31*97+1 = 3008.
        int result = suppComment != null ? suppComment.hashCode() : 0;
        result = 31 * result + (sameLine ? 1 : 0);
        return result;
    }
}
